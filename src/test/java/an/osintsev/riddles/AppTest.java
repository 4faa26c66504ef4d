/*
 * Base for the Robolectric tests of the app: before each test it registers Picasso's content
 * provider, and after each it signs out and clears the Leaderboard node so no test inherits a
 * player or scores. Its static helpers seed the saved progress in the app's preferences, sign a
 * player in with a made-up Google ID token, write and read database paths, run pending main-looper
 * work and read shown text or a drawable's resource id.
 */
package an.osintsev.riddles;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.PicassoProvider;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What every test does as the host and as a player: the provider, saved progress, sign-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    @Before
    public void createProvider() {
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    @After
    public void clearAccounts() {
        FirebaseAuth.getInstance().signOut();
        FirebaseDatabase.getInstance().getReference().child("Leaderboard").setValue(null);
    }

    static String key(int name) {
        return RuntimeEnvironment.getApplication().getString(name);
    }

    static SharedPreferences settings() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(key(R.string.APP_PREFERENCES), Context.MODE_PRIVATE);
    }

    /**
     * commit writes synchronously, so an activity built right after this call already reads both
     * values.
     */
    static void save(int riddle, int mozg) {
        settings().edit().putInt(key(R.string.APP_PREFERENCES_N_RIDDLES), riddle)
                .putInt(key(R.string.APP_PREFERENCES_MOZG), mozg).commit();
    }

    /** A Google ID token, a JWT whose claims name the player. */
    static String token(String uid, String name) throws Exception {
        JSONObject claims = new JSONObject().put("sub", uid).put("name", name)
                .put("email", uid + "@example.com").put("picture", "file:///android_asset/img/1.gif");
        int flags = Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP;
        return Base64.encodeToString("{\"alg\":\"RS256\"}".getBytes("UTF-8"), flags) + "."
                + Base64.encodeToString(claims.toString().getBytes("UTF-8"), flags) + ".c2lnbmF0dXJl";
    }

    static void signIn(String uid, String name) throws Exception {
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(token(uid, name), null));
    }

    static void store(String path, Object value) {
        FirebaseDatabase.getInstance().getReference().child(path).setValue(value);
    }

    static Object stored(String path) {
        final Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue(Object.class);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // Returns whatever the listener stored before addListenerForSingleValueEvent returned; if
        // the value arrives later, this gives null.
        return value[0];
    }

    static void idle() {
        // Runs only the main-looper tasks due now; work posted with a delay needs the clock moved,
        // as HintTest does with idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    static int resource(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }
}
