// Stand-in for the Facebook SDK's start-up: there is no Facebook server here, so nothing is set up.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    /**
     * Does nothing here, unlike the SDK, which initializes itself.
     */
    public static void sdkInitialize(Context applicationContext) {
    }
}
