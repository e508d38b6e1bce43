// Stand-in for Twitter Kit's sign-in: no Twitter app or server here; it signs in the account that a run or test sets, else the user cancels.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class TwitterAuthClient {
    /** The user who signs in. Null: the user cancels. */
    public static TwitterSession account;

    /** The callback of the authorize round trip under way; shared by every client, as in Twitter Kit. */
    private static Callback<TwitterSession> pending;

    /** Answers at once, as the authorize screen would, through the activity's onActivityResult. */
    public void authorize(final Activity activity, Callback<TwitterSession> callback) {
        pending = callback;
        final int resultCode = account != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                onActivityResult.setAccessible(true);
                onActivityResult.invoke(activity, TwitterAuthConfig.DEFAULT_AUTH_REQUEST_CODE, resultCode, null);
            } catch (InvocationTargetException e) {
                throw new RuntimeException(e.getCause());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback<TwitterSession> callback = pending;
        if (requestCode != TwitterAuthConfig.DEFAULT_AUTH_REQUEST_CODE || callback == null) {
            return;
        }
        pending = null;
        if (resultCode == Activity.RESULT_OK && account != null) {
            TwitterCore.getInstance().getSessionManager().setActiveSession(account);
            callback.success(new Result<>(account));
        } else {
            callback.failure(new TwitterException("Authorization failed, request was canceled."));
        }
    }
}
