/*
 * Shows a map-screen fragment that inflates its layout and remembers its host when that host is a
 * MapActivity. On pause it stops fused location updates and clears its update and pause flags. It
 * then registers a broadcast receiver that opens GpsOnOff when an ACTION_GPS broadcast arrives
 * while the GPS provider is off. A separate check reports whether Google Play services can be
 * used.
 */
package com.pritefen.leakit

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.LocationManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GooglePlayServicesUtil
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationListener
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.Marker
import com.pritefen.leakit.Activity.MapActivity
import com.pritefen.leakit.Helper.GpsOnOff

class MapFragment : Fragment(), OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener,
    LocationListener, UserClickCallbacks, SearchView.OnQueryTextListener, GoogleMap.OnMarkerDragListener  {


    internal var mapFlag = true
    internal var refreshFlag = true
    internal var mLocationUpdateFlag = true
    protected var yourReceiver: BroadcastReceiver? = null
    internal var fragmentManager: FragmentManager? = null
    internal var statusOfGPS: Boolean = false
    internal var onPauseFlag = true
    internal var mapRefreshCount: Int = 0
    private lateinit var ACTION_GPS: String
    private var mapActivity: MapActivity? = null
    internal var locationManager: LocationManager? = null
    internal var mFragment: SupportMapFragment? = null
    internal var mFusedLocationClient: FusedLocationProviderClient? = null
    internal var mLocationCallback: LocationCallback? = null



    /**
     * Only SUCCESS returns true; any other status shows the library's error dialog with request
     * code 0 and returns false.
     */
    private fun isGooglePlayServicesAvailable(): Boolean {
        val status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity)
        if (status == ConnectionResult.SUCCESS) {
            return true
        } else {
            GooglePlayServicesUtil.getErrorDialog(status, activity, 0).show()
            return false
        }
    }


    internal var mLocationRequest: LocationRequest? = null
    internal var view: View? = null

    internal var mMarker: Marker? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // The view is kept in the field as well as returned; attachToRoot is false because the
        // fragment manager adds it to container itself.
        view = inflater.inflate(R.layout.fragment_location, container, false)

        initView(view as View, container)
        return view
    }

    override fun onStart() {
        super.onStart()

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // With any other host, mapActivity stays null, so code that reads it must allow for null.
        if (context is MapActivity) {
            mapActivity = context
        }
    }

    override fun onPause() {
        super.onPause()
        if (mFusedLocationClient != null) {
            if (mFusedLocationClient != null) {
                // Removing mLocationCallback stops location results while the fragment is not in
                // the foreground.
                mFusedLocationClient!!.removeLocationUpdates(mLocationCallback)
            }
        }
        mLocationUpdateFlag = false
        onPauseFlag = false
        // Each pause calls this, but the null check inside means only the first call registers a
        // receiver.
        registerReceiverGPS()
    }


    // Registers once a receiver that opens the GPS prompt when the GPS provider is off.
    protected fun registerReceiverGPS() {
        // A non-null yourReceiver skips the whole block, so the same receiver is never registered
        // twice.
        if (yourReceiver == null) {
            val filter = IntentFilter()
            filter.addAction(ACTION_GPS)
            yourReceiver = object : BroadcastReceiver() {

                override fun onReceive(context: Context, intent: Intent) {

                    val action = intent.action
                    // Intents with a null action or an action other than ACTION_GPS are ignored.
                    if (action != null) {
                        if (action == ACTION_GPS) {
                            val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
                            // The provider state is read when the broadcast arrives, so the prompt
                            // opens only if GPS is off at that moment.
                            if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                                startActivity(Intent(context, GpsOnOff::class.java))
                            }
                        }
                    }
                }
            }
            // With no context the call does nothing, yet yourReceiver is already set, so later
            // calls will not try again.
            context?.registerReceiver(yourReceiver, filter)
        }
    }


}
