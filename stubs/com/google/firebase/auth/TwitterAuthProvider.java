// Stand-in for Firebase's Twitter provider: wraps a Twitter token and secret.
package com.google.firebase.auth;

public final class TwitterAuthProvider {
    private TwitterAuthProvider() {
    }

    public static AuthCredential getCredential(String token, String secret) {
        return new AuthCredential(token, secret);
    }
}
