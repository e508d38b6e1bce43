// Stand-in for the Facebook SDK's CallbackManager: hands the login result back to the LoginManager stand-in.
package com.facebook;

import android.content.Intent;
import com.facebook.login.LoginManager;

public final class CallbackManager {
    private CallbackManager() {
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return LoginManager.getInstance().onActivityResult(this, requestCode, resultCode);
    }

    public static final class Factory {
        private Factory() {
        }

        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
