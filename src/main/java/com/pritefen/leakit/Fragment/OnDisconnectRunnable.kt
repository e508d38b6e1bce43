package com.pritefen.leakit.Fragment

import android.util.Log

/**
 * Logs the disconnect and clears isConnected unconditionally, so OnConnectRunnable can set it
 * again.
 */
internal class OnDisconnectRunnable(private val listener: OnDisconnectListener) : Runnable {

    override fun run() {

        Log.i(HubDetailsChatFragment.TAG, "Chat diconnected")
        listener.fragment.isConnected = false

    }
}
