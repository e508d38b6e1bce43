package com.pritefen.leakit.Helper

import android.content.Context
import android.content.Intent

object BadgeUtils {

    /**
     * Shows count on the launcher icon through the badge broadcast that badge-aware launchers
     * listen for; launchers without badges ignore it.
     */
    fun setBadge(context: Context, count: Int) {
        // Without a launch activity there is no class name to report, so no broadcast is sent.
        val launchIntent = context.packageManager.getLaunchIntentForPackage(context.packageName) ?: return
        val intent = Intent("android.intent.action.BADGE_COUNT_UPDATE")
        intent.putExtra("badge_count", count)
        intent.putExtra("badge_count_package_name", context.packageName)
        intent.putExtra("badge_count_class_name", launchIntent.component?.className)
        context.sendBroadcast(intent)
    }
}
