package com.pritefen.leakit.Activity

import android.util.Log

/**
 * Logs the unread chat count the chat socket reports; the chat screen shows no count.
 */
internal class UnreadCountRunnable(private val args: Array<out Any?>) : Runnable {

    override fun run() {
        // contentToString prints the socket arguments as a list, e.g. [3].
        Log.d(ChatLoginActivity.TAG, "unreadCount: " + args.contentToString())
    }
}
