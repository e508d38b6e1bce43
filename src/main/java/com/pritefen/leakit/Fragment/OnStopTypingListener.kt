/*
 * Posts OnStopTypingRunnable on the UI thread without passing the event arguments, and drops the
 * event when the fragment has no activity.
 */
package com.pritefen.leakit.Fragment

import io.socket.emitter.Emitter

class OnStopTypingListener(val fragment: HubDetailsChatFragment) : Emitter.Listener {
    override fun call(vararg args: Any?) {
        if (fragment != null && fragment.activity != null) {
            fragment!!.activity!!.runOnUiThread(OnStopTypingRunnable(this))
        }
    }
}
