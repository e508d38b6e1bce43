package com.pritefen.leakit.Service

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.pritefen.leakit.Helper.SocketApplication
import io.socket.client.Socket
import io.socket.emitter.Emitter

/**
 * Connects the application's map and chat sockets and announces the user given in the extra
 * "UserID" ("add user") on each, again after every reconnect, so that the screens' socket
 * listeners receive their events.
 */
class SocketConnectionService : Service() {

    private var userId = ""

    private val onConnect = Emitter.Listener { addUser() }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A restart without the extra, such as the null intent START_STICKY delivers, keeps the
        // last user id.
        userId = intent?.getStringExtra("UserID") ?: userId
        for (socket in sockets()) {
            // Removed before adding, so repeated start commands leave one connect listener per
            // socket.
            socket.off(Socket.EVENT_CONNECT, onConnect)
            socket.on(Socket.EVENT_CONNECT, onConnect)
            if (!socket.connected()) socket.connect()
        }
        // Announces on sockets that are already connected, whose connect event will not fire
        // again.
        addUser()
        return START_STICKY
    }

    private fun addUser() {
        if (userId.isNotEmpty()) {
            for (socket in sockets()) {
                // Sockets not yet connected are announced later, by onConnect.
                if (socket.connected()) socket.emit("add user", userId)
            }
        }
    }

    private fun sockets(): List<Socket> {
        val app = application as SocketApplication
        return listOfNotNull(app.socket, app.socketChat)
    }
}
