// Stand-in for Fabric: there is no crash-report server here, so its kits record nothing.
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {
    private Fabric() {
    }

    /**
     * Ignores its kits, unlike Fabric, which starts each one.
     */
    public static void with(Context context, Kit... kits) {
    }
}
