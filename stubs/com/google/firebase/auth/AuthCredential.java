// Stand-in for a Firebase sign-in credential: a provider's token and secret.
package com.google.firebase.auth;

public class AuthCredential {
    final String token;
    final String secret;

    AuthCredential(String token, String secret) {
        this.token = token;
        this.secret = secret;
    }
}
