package com.pritefen.leakit.Helper

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.LocationManager
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.pritefen.leakit.R

/**
 * Asks the user to switch location on and opens the location settings; closes itself as soon as
 * GPS is on, whether the user comes back from the settings or switches it on from elsewhere.
 */
class GpsOnOff : AppCompatActivity() {
    private val gpsReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            finishIfGpsOn()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gps_on_off)
        findViewById<Button>(R.id.gpsSettingsButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
            }
        })
        // Registered for the whole life of the screen, not only while it is visible, so switching
        // GPS on elsewhere also closes it. onDestroy unregisters it.
        registerReceiver(gpsReceiver, IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION))
    }

    override fun onResume() {
        super.onResume()
        // Checked again on return, e.g. from the settings opened above, in case the change came
        // before this screen was visible.
        finishIfGpsOn()
    }

    override fun onDestroy() {
        unregisterReceiver(gpsReceiver)
        super.onDestroy()
    }

    private fun finishIfGpsOn() {
        val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Only the GPS provider counts. Network location alone keeps this screen open.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            finish()
        }
    }
}
