// Stand-in for Facebook Login: no Facebook app or server here; it signs in the account that a run or test sets, else the user cancels.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Map;
import java.util.WeakHashMap;
import org.json.JSONObject;

public final class LoginManager {
    /** The request code of the login round trip, as the Facebook SDK's. */
    public static final int REQUEST_CODE = 64206;

    /**
     * The user who signs in, as the graph's "me" object (id, name, email, birthday, gender, picture.data.url),
     * with its edges (friends, friendlists, members ...) as {"data": [...]}. Null: the user cancels.
     */
    public static JSONObject account;

    private static final LoginManager instance = new LoginManager();

    private final Map<CallbackManager, FacebookCallback<LoginResult>> callbacks = new WeakHashMap<>();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return instance;
    }

    /** Answers at once, as the login screen would, through the activity's onActivityResult. */
    public void logInWithReadPermissions(final Activity activity, Collection<String> permissions) {
        // Permissions are ignored, unlike Facebook Login, which asks the user for them. Only
        // account decides the outcome.
        final int resultCode = account != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                onActivityResult.setAccessible(true);
                onActivityResult.invoke(activity, REQUEST_CODE, resultCode, null);
            } catch (InvocationTargetException e) {
                throw new RuntimeException(e.getCause());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbacks.put(callbackManager, callback);
    }

    public boolean onActivityResult(CallbackManager callbackManager, int requestCode, int resultCode) {
        if (requestCode != REQUEST_CODE) {
            return false;
        }
        FacebookCallback<LoginResult> callback = callbacks.get(callbackManager);
        if (resultCode == Activity.RESULT_OK && account != null) {
            String id = account.optString("id");
            AccessToken token = new AccessToken("fb-" + id, id);
            AccessToken.setCurrentAccessToken(token);
            if (callback != null) {
                callback.onSuccess(new LoginResult(token));
            }
        } else if (callback != null) {
            callback.onCancel();
        }
        return true;
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
