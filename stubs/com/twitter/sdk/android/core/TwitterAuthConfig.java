// Stand-in for Twitter Kit's app key and secret.
package com.twitter.sdk.android.core;

public final class TwitterAuthConfig {
    /** The request code of the authorize round trip, as Twitter Kit's. */
    public static final int DEFAULT_AUTH_REQUEST_CODE = 140;

    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
    }
}
