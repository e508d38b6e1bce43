package com.pritefen.leakit.Fragment

import io.socket.emitter.Emitter

/**
 * Socket connect listener that runs OnConnectRunnable on the fragment's UI thread, ignoring
 * exceptions thrown while posting it.
 */
class OnConnectListener(val fragment: HubDetailsChatFragment) : Emitter.Listener {
    override fun call(vararg args: Any) {
        try {
            fragment.activity?.runOnUiThread(OnConnectRunnable(this))
        } catch (ex: Exception) {

        }

    }
}
