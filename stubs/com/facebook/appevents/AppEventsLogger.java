// Stand-in for Facebook app events: records nothing.
package com.facebook.appevents;

import android.content.Context;

public final class AppEventsLogger {
    private AppEventsLogger() {
    }

    /**
     * Records nothing, unlike the SDK, which logs an activation event.
     */
    public static void activateApp(Context context) {
    }
}
