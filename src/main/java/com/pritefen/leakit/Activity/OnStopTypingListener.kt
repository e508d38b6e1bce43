/*
 * Listener for stop-typing socket events that posts an OnStopTypingRunnable to the activity's UI
 * thread and ignores the event arguments.
 */
package com.pritefen.leakit.Activity

import io.socket.emitter.Emitter

internal class OnStopTypingListener(private val activity: ChatLoginActivity) : Emitter.Listener {
    override fun call(vararg args: Any?) {
        activity.runOnUiThread(OnStopTypingRunnable(activity))
    }

}
