/*
 * Sets up the Application class: it turns on multidex, starts Crashlytics through Fabric and
 * starts Fresco with downsampling enabled. It also builds two socket.io clients, one for the
 * general server URL and one for chat. Both sockets are created in the initializer, which runs
 * before attachBaseContext and onCreate, and read-only getters expose them.
 */
package com.pritefen.leakit.Helper

import android.app.Application
import android.content.Context

import androidx.multidex.MultiDex

import com.crashlytics.android.Crashlytics
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.core.ImagePipelineConfig
import com.pritefen.leakit.Constants.Constant

import io.fabric.sdk.android.Fabric
import io.socket.client.IO
import io.socket.client.Socket

import java.net.URISyntaxException

class SocketApplication : Application() {

    var mSocket: Socket? = null
    var mSocketChat: Socket? = null

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()
        Fabric.with(this, Crashlytics())
        val config = ImagePipelineConfig.newBuilder(this).setDownsampleEnabled(true).build()
        Fresco.initialize(this, config)

    }

    /**
     * A malformed URL is rethrown as an unchecked exception, which stops the application from
     * starting. IO.socket only builds the client, so callers must connect it.
     */
    init {
        try {
            mSocket = IO.socket(Constant.SOCKET_SERVER_URL)
        } catch (e: URISyntaxException) {
            throw RuntimeException(e)
        }

        try {
            mSocketChat = IO.socket(Constant.CHAT_SERVER_URL)
        } catch (e: URISyntaxException) {
            throw RuntimeException(e)
        }
    }

    val socket: Socket?
        get() = mSocket

    val socketChat: Socket?
        get() = mSocketChat

}
