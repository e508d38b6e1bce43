// Stand-in for Firebase Auth: no Firebase server here; a Twitter credential signs in when it is the TwitterAuthClient stand-in's account's.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

public final class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();

    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        TwitterSession account = TwitterAuthClient.account;
        if (account == null || !account.getAuthToken().token.equals(credential.token)
                || !account.getAuthToken().secret.equals(credential.secret)) {
            return new Task<>(null, new Exception("The supplied auth credential is malformed or has expired."));
        }
        // Firebase issues its own uid, but here the uid is derived from the Twitter user id.
        currentUser = new FirebaseUser("twitter:" + account.getUserId(), account.getUserName());
        return new Task<>(new AuthResult(), null);
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }
}
