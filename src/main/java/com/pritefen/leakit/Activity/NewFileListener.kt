/*
 * Passes the raw socket event arguments to NewFileRunnable, which parses them on the activity's UI
 * thread.
 */
package com.pritefen.leakit.Activity

import io.socket.emitter.Emitter

internal class NewFileListener(internal val activity: HubGroupChatActivity) : Emitter.Listener {

    override fun call(vararg os: Any) {
        this.activity.runOnUiThread(NewFileRunnable(this, os))
    }
}
