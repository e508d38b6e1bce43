/*
 * Socket.IO listener that posts an OnConnectRunnable to the activity's UI thread on connect,
 * swallowing any exception raised while posting.
 */
package com.pritefen.leakit.Activity

import io.socket.emitter.Emitter

class OnConnectListener(private val activity: ChatLoginActivity) : Emitter.Listener {
    override fun call(vararg args: Any?) {
        try {
            activity.runOnUiThread(OnConnectRunnable(activity))
        }catch (e: Exception){

        }
    }
}
