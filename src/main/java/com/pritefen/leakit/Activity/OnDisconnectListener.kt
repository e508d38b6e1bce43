/*
 * Socket.IO listener that posts an OnDisconnectRunnable to the activity's UI thread on disconnect,
 * swallowing any exception raised while posting.
 */
package com.pritefen.leakit.Activity

import io.socket.emitter.Emitter

class OnDisconnectListener(private val activity: ChatLoginActivity) : Emitter.Listener {
    override fun call(vararg args: Any?) {
        try {
            activity.runOnUiThread(OnDisconnectRunnable(activity))
        }catch (e: Exception){

        }
    }
}
