package com.google.firebase.auth;

/**
 * Stand-in for Firebase Auth's sign-in result: the user that signed in.
 */
public class AuthResult {
    /**
     * Firebase's AuthResult is an interface with getUser(); not here.
     */
    final FirebaseUser user;

    AuthResult(FirebaseUser user) {
        this.user = user;
    }
}
