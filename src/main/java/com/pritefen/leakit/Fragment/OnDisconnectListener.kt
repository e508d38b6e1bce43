package com.pritefen.leakit.Fragment

import io.socket.emitter.Emitter

/**
 * Socket disconnect listener that posts OnDisconnectRunnable to the fragment's UI thread;
 * exceptions while posting are swallowed.
 */
class OnDisconnectListener(val fragment: HubDetailsChatFragment) : Emitter.Listener {

    override fun call(vararg args: Any) {
        try {
            fragment.activity?.runOnUiThread(OnDisconnectRunnable(this))
        } catch (ex: Exception) {

        }
    }
}
