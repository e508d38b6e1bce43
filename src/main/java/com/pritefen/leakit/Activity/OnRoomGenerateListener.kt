/*
 * Listener for room-generate socket events that passes the raw event arguments to an
 * OnRoomGenerateRunnable on the activity's UI thread.
 */
package com.pritefen.leakit.Activity

import io.socket.emitter.Emitter

internal class OnRoomGenerateListener(private val activity: ChatLoginActivity) : Emitter.Listener {
    override fun call(vararg args: Any?) {
        activity.runOnUiThread(OnRoomGenerateRunnable(activity, args))
    }

}
