/*
 * Handles location provider broadcasts. Only PROVIDERS_CHANGED_ACTION is acted on, and GpsOnOff
 * starts only when the GPS provider is disabled afterwards; GPS being turned on, or any other
 * action, does nothing.
 */
package com.pritefen.leakit.Activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import com.pritefen.leakit.Helper.GpsOnOff

/**
 * On a location provider change that leaves GPS off, opens GpsOnOff to ask for it again.
 */
class GpsReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == LocationManager.PROVIDERS_CHANGED_ACTION) {
            val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                val gpsIntent = Intent(context, GpsOnOff::class.java)
                // The receiver's context is not an activity, so starting an activity from it needs
                // a new task.
                gpsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(gpsIntent)
            }
        }
    }
}
