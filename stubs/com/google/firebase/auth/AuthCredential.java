/* Stand-in for Firebase Auth, a sign-in service that no registry serves: holds a provider's token. */
package com.google.firebase.auth;

public class AuthCredential {

    final String token;

    AuthCredential(String token) {
        this.token = token;
    }
}
