/*
 * Listener for new-file socket events that passes the raw event arguments to an OnNewFileRunnable
 * on the activity's UI thread.
 */
package com.pritefen.leakit.Activity

import io.socket.emitter.Emitter

internal class OnNewFileListener(private val activity: ChatLoginActivity) : Emitter.Listener {
    override fun call(vararg args: Any?) {
        activity.runOnUiThread(OnNewFileRunnable(activity, args))
    }

}
