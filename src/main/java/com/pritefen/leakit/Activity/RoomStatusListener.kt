/*
 * Passes the raw room-status event arguments to RoomStatusRunnable on the activity's UI thread.
 */
package com.pritefen.leakit.Activity

import io.socket.emitter.Emitter

internal class RoomStatusListener(internal val activity: HubGroupChatActivity) : Emitter.Listener {

    override fun call(vararg os: Any) {
        activity.runOnUiThread(RoomStatusRunnable(this, os))
    }
}
