package com.google.firebase.auth;

/**
 * Stand-in for Firebase Auth's user: an anonymous user known by a local id.
 */
public class FirebaseUser {
    /**
     * No getUid(), unlike Firebase's user.
     */
    final String uid;

    FirebaseUser(String uid) {
        this.uid = uid;
    }
}
