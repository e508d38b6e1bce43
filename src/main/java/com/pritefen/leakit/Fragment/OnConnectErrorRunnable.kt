package com.pritefen.leakit.Fragment

import android.util.Log

/**
 * Runnable that only logs a chat socket connection error.
 */
internal object OnConnectErrorRunnable : Runnable {

    override fun run() {
        Log.e(HubDetailsChatFragment.TAG, "Chat Socket Error connecting")
    }
}
