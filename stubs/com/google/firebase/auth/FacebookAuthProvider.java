/* Stand-in for Firebase Auth, a sign-in service that no registry serves: a Facebook access token credential. */
package com.google.firebase.auth;

public class FacebookAuthProvider {

    public static AuthCredential getCredential(String accessToken) {
        return new AuthCredential(accessToken);
    }
}
