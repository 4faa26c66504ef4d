// Stand-in for Firebase Auth, which no registry serves: see README.md, "Stand-ins".
package com.google.firebase.auth;

public class AuthCredential {
    final String idToken;

    AuthCredential(String idToken) {
        this.idToken = idToken;
    }
}
