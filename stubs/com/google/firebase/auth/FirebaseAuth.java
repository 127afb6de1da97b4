/*
 * Stand-in for Firebase Auth, a sign-in service that no registry serves. It checks no token with
 * a server: a credential with a token signs in, one whose token is empty or null is refused.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {

    private static final FirebaseAuth instance = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (credential.token == null || credential.token.isEmpty())
            return Tasks.forException(new IllegalArgumentException("The credential has no token."));
        return Tasks.<AuthResult>forResult(new AuthResult() {});
    }
}
