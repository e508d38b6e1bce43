/*
 * Forwards each socket typing event to ChatLoginActivity's UI thread through OnTypingRunnable.
 */
package com.pritefen.leakit.Activity

import io.socket.emitter.Emitter

internal class OnTypingListener(internal val activity: ChatLoginActivity) : Emitter.Listener {

    override fun call(vararg args: Any) {
        activity.runOnUiThread(OnTypingRunnable(this, args))
    }

}
