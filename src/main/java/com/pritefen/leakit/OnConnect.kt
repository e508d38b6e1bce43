package com.pritefen.leakit

import android.util.Log
import io.socket.emitter.Emitter

/**
 * The map socket's "connected" event. It holds no reference to the fragment, so it only
 * logs the event.
 */
class OnConnect : Emitter.Listener {
    override fun call(vararg args: Any?) {
        Log.d("MapSocket", "Socket connected")
    }
}
