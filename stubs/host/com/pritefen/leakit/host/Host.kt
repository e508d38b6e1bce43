// The host's part (Robolectric stands in for the phone): starts the app as its users do, with the location
// permission granted and a device location set, follows the screens it opens, and reads and pictures them.
package com.pritefen.leakit.host

import android.Manifest
import android.app.Activity
import android.app.Service
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.pritefen.leakit.Activity.Activity.SplashActivity
import com.pritefen.leakit.Helper.SocketApplication
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

object Host {
    private var lastApp: SocketApplication? = null

    /** Starts the stub server, grants location, sets the device at (lat, lng) and launches the launcher activity with [intent]. */
    fun launch(lat: Double = 12.9716, lng: Double = 77.5946, intent: Intent? = null): Activity {
        StubServer.start()
        // A start is a new process: drop the local receivers of earlier runs' activities, which Robolectric never destroys.
        LocalBroadcastManager::class.java.getDeclaredField("mInstance").apply { isAccessible = true }.set(null, null)
        // ... and the earlier start's socket connections end with it.
        lastApp?.run { socket?.disconnect(); socketChat?.disconnect() }
        val app = RuntimeEnvironment.getApplication()
        lastApp = app as SocketApplication
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val locationManager = app.getSystemService(LocationManager::class.java)
        for (provider in listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)) {
            shadowOf(locationManager).setProviderEnabled(provider, true)
            shadowOf(locationManager).simulateLocation(Location(provider).apply {
                latitude = lat; longitude = lng; time = System.currentTimeMillis()
            })
        }
        // FCM hands the app its token: the token event goes to the service the manifest declares for it.
        val event = Intent("com.google.firebase.INSTANCE_ID_EVENT").setPackage(app.packageName)
        app.packageManager.resolveService(event, 0)?.let {
            @Suppress("UNCHECKED_CAST")
            Robolectric.buildService(Class.forName(it.serviceInfo.name) as Class<Service>, event).create().startCommand(0, 1)
        }
        return follow(Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get())
    }

    /** Runs the app for [ms] of its time, opening each activity it starts; returns the one on top. */
    fun follow(start: Activity, ms: Long = 2000): Activity {
        var activity = start
        for (step in 0 until ms / 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10) // server replies arrive on other threads
            val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: continue
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(next.component!!.className) as Class<Activity>
            activity = Robolectric.buildActivity(type, next).setup().get()
        }
        return activity
    }

    /** Runs the main looper until [done] holds (for at most ten seconds of real time). */
    fun until(done: () -> Boolean): Boolean {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done()) {
            if (System.currentTimeMillis() > deadline) return false
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
        return true
    }

    /** The visible texts of a screen, each as "Type: text (hint)". */
    fun texts(activity: Activity): List<String> {
        val out = mutableListOf<String>()
        fun walk(view: View) {
            if (view.visibility != View.VISIBLE) return
            if (view is TextView && (view.text.isNotEmpty() || !view.hint.isNullOrEmpty()))
                out.add("${view.javaClass.simpleName}: ${view.text}" + if (view.hint.isNullOrEmpty()) "" else " (${view.hint})")
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        walk(activity.window.decorView)
        return out
    }

    /** Draws the screen into a PNG file (needs Robolectric's native graphics). */
    fun screenshot(activity: Activity, file: File) {
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
