package com.pritefen.leakit

import android.util.Log
import io.socket.emitter.Emitter

/**
 * The map socket's "connection error" event. It holds no reference to the fragment, so it only
 * logs the event.
 */
class OnConnectError : Emitter.Listener {
    override fun call(vararg args: Any?) {
        Log.d("MapSocket", "Socket connection error")
    }
}
