// Stand-in for Firebase Auth, which no registry serves: see README.md, "Stand-ins".
package com.google.firebase.auth;

public interface AuthResult {
}
