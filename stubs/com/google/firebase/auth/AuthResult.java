// Stand-in for the result of a Firebase sign-in.
package com.google.firebase.auth;

public final class AuthResult {
    AuthResult() {
    }
}
