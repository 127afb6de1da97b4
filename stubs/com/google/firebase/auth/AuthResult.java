/* Stand-in for Firebase Auth, a sign-in service that no registry serves: a successful sign-in. */
package com.google.firebase.auth;

public interface AuthResult {
}
