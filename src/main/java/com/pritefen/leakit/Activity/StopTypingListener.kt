/*
 * Posts a StopTypingRunnable to the activity's UI thread when a stop-typing event arrives.
 */
package com.pritefen.leakit.Activity

import io.socket.emitter.Emitter

internal class StopTypingListener(internal val activity: HubGroupChatActivity) : Emitter.Listener {

    override fun call(vararg os: Any) {
        activity.runOnUiThread(StopTypingRunnable(this))
    }
}
