// Stand-in for Firebase Authentication (firebase-auth, not served). The sign-in service can't be
// had, so every sign-in answers failure.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;

public class FirebaseAuth {
    private static FirebaseAuth sInstance;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseAuth();
        }
        return sInstance;
    }

    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        return new Task<>(new FirebaseException("Firebase sign-in service is not available"));
    }
}
