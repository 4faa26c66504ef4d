// Stand-in for Firebase Auth, which no registry serves: see README.md, "Stand-ins".
package com.google.firebase.auth;

public class GoogleAuthProvider {
    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(idToken);
    }
}
