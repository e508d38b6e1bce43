// Stand-in for Twitter Kit's start-up: there is no Twitter server here, so nothing is set up.
package com.twitter.sdk.android.core;

public final class Twitter {
    private Twitter() {
    }

    public static void initialize(TwitterConfig twitterConfig) {
    }
}
