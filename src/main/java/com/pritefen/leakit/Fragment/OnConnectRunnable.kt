package com.pritefen.leakit.Fragment

import android.util.Log

/**
 * Marks the fragment connected on the UI thread, but only when it is not already connected and has
 * a non-empty userId; otherwise nothing changes.
 */
internal class OnConnectRunnable(private val listener: OnConnectListener) : Runnable {

    override fun run() {
        if (!listener.fragment.isConnected) {
            if (listener.fragment.userId.length > 0) {
                Log.i(HubDetailsChatFragment.TAG, "Chat connected")
                listener.fragment.isConnected = true
            }
        }
    }
}
