/*
 * Socket disconnect callback that posts a DisconnectRunnable to the activity's UI thread. Any
 * exception thrown while posting is caught and ignored.
 */
package com.pritefen.leakit.Activity

import io.socket.emitter.Emitter

internal class DisconnectListener(internal val activity: HubGroupChatActivity) : Emitter.Listener {

    override fun call(vararg args: Any) {
        try {
            activity.runOnUiThread(DisconnectRunnable(this))
        } catch (e: Exception) {

        }

    }
}
