package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

/**
 * Stand-in for Firebase Auth (a sign-in service that can't be had here): anonymous sign-in signs
 * in on this device alone and completes a real Task, with no server behind it.
 */
public class FirebaseAuth {
    private static FirebaseAuth instance;
    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    /** Null until someone has signed in. */
    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * Each call makes a new local user; Firebase instead returns the anonymous user already signed
     * in.
     */
    public Task<AuthResult> signInAnonymously() {
        final FirebaseUser user = new FirebaseUser(UUID.randomUUID().toString());
        currentUser = user;
        return Tasks.forResult(new AuthResult(user));
    }
}
