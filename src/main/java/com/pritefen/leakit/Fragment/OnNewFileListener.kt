/*
 * Forwards a socket event's arguments to OnNewFileRunnable on the UI thread, and drops the event
 * when the fragment has no activity.
 */
package com.pritefen.leakit.Fragment

import io.socket.emitter.Emitter

class OnNewFileListener(val fragment: HubDetailsChatFragment) : Emitter.Listener {
    override fun call(vararg args: Any?) {
        if (fragment != null && fragment.activity != null) {
            fragment!!.activity!!.runOnUiThread(OnNewFileRunnable(this, args))
        }
    }
}
