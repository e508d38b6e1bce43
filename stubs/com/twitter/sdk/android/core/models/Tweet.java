// Stand-in for a posted tweet.
package com.twitter.sdk.android.core.models;

public final class Tweet {
    public final long id;
    public final String text;

    public Tweet(long id, String text) {
        this.id = id;
        this.text = text;
    }
}
