/*
 * Socket connect callback that posts a ConnectRunnable to the activity's UI thread, so the
 * activity's state is only touched there. Any exception thrown while posting is caught and
 * ignored.
 */
package com.pritefen.leakit.Activity

import io.socket.emitter.Emitter

internal class ConnectListener(internal val activity: HubGroupChatActivity) : Emitter.Listener {

    override fun call(vararg args: Any) {
        try {
            activity.runOnUiThread(ConnectRunnable(this))
        } catch (e: Exception) {

        }

    }
}
