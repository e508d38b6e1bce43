/*
 * Singleton task that only logs an error when the chat socket fails to connect.
 */
package com.pritefen.leakit.Activity

import android.util.Log

object ConnectErrorRunnable : Runnable {
    override fun run() {
        Log.e(ChatLoginActivity.TAG, "Chat Socket Error connecting")
    }
}
