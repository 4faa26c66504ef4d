// Stand-in for Firebase Auth, which no registry serves: see README.md, "Stand-ins".
package com.google.firebase.auth;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One sign-in state for the app. A Google credential signs in the user that its ID token names:
 * the token is a JWT whose claims sub, name, email and picture are the user's uid, display name,
 * e-mail and photo URL. Its signature is not checked here.
 */
public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();
    private final List<AuthStateListener> listeners = new ArrayList<>();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        try {
            String[] parts = credential.idToken.split("\\.");
            if (parts.length != 3) throw new IllegalArgumentException("The ID token is no JWT");
            JSONObject claims = new JSONObject(new String(
                    Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP), "UTF-8"));
            String picture = claims.optString("picture", null);
            setCurrentUser(new FirebaseUser(claims.getString("sub"), claims.optString("name", null),
                    claims.optString("email", null), picture == null ? null : Uri.parse(picture)));
            return Tasks.forResult(new AuthResult() {
            });
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    public void signOut() {
        setCurrentUser(null);
    }

    private void setCurrentUser(FirebaseUser user) {
        currentUser = user;
        for (AuthStateListener listener : new ArrayList<>(listeners)) {
            listener.onAuthStateChanged(this);
        }
    }

    public interface AuthStateListener {
        void onAuthStateChanged(@NonNull FirebaseAuth auth);
    }
}
