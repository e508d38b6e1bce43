/*
 * Passes the raw room-generate event arguments to RoomGenerateRunnable on the activity's UI
 * thread.
 */
package com.pritefen.leakit.Activity

import io.socket.emitter.Emitter

internal class RoomGenerateListener(internal val activity: HubGroupChatActivity) : Emitter.Listener {

    override fun call(vararg os: Any) {
        activity.runOnUiThread(RoomGenerateRunnable(this, os))
    }
}
