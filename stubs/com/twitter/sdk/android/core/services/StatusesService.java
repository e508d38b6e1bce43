// Stand-in for Twitter's statuses API: there is no Twitter server here; a tweet of the signed-in user is kept in tweets for a run or test to read.
package com.twitter.sdk.android.core.services;

import android.os.Handler;
import android.os.Looper;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.SessionManager;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.models.Tweet;
import java.util.ArrayList;
import java.util.List;

public final class StatusesService {
    public static final List<Tweet> tweets = new ArrayList<>();

    private final SessionManager sessionManager;

    public StatusesService(SessionManager sessionManager) {
        this.sessionManager = sessionManager;
    }

    public Call update(String status, Long inReplyToStatusId, Boolean possiblySensitive, Double latitude, Double longitude,
            String placeId, Boolean displayCoordinates, Boolean trimUser, String mediaIds) {
        return new Call(status);
    }

    /** The pending update; it answers on the main thread, as Twitter Kit's callbacks run. */
    public final class Call {
        private final String status;

        Call(String status) {
            this.status = status;
        }

        public void enqueue(Callback<Tweet> callback) {
            boolean signedIn = sessionManager.getActiveSession() != null;
            Tweet tweet = null;
            if (signedIn) {
                tweet = new Tweet(tweets.size() + 1, status);
                tweets.add(tweet);
            }
            Tweet sent = tweet;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (sent != null) {
                    callback.success(new Result<>(sent));
                } else {
                    callback.failure(new TwitterException("Must have valid session. Did you authenticate with Twitter?"));
                }
            });
        }
    }
}
