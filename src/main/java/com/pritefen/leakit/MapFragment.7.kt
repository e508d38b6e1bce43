/*
 * Hosts a Google map inside a fragment that follows the device location, asks for location
 * permission, and holds a socket and Retrofit calls for leak data. Each resume collapses the
 * sliding panel, checks GPS, shows a blocking progress dialog, calls getCheckInOutStatus when a
 * token is held, registers the GPS receiver and broadcasts an unread-count request. Location
 * arrives through a GoogleApiClient that is built once permission is granted, and
 * getCurrentLocation turns the newest network fix into mLatLng. Teardown is split: onStop drops
 * yourReceiver, while onDestroyView drops the GPS receiver, location updates and socket listeners.
 */
package com.pritefen.leakit

import android.Manifest
import android.app.Dialog
import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.Uri
import android.util.Log
import android.widget.LinearLayout
import android.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationListener
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.snackbar.Snackbar
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import com.pritefen.leakit.Constants.Constant
import com.pritefen.leakit.Helper.GpsOnOff
import com.pritefen.leakit.Helper.RetrofitUtil
import com.pritefen.leakit.Helper.SharedPreferenceHelper
import io.socket.client.Socket
import org.json.JSONException
import org.json.JSONObject

/**
 * The fragment is its own map, Play services, location, search, marker-drag and user-click
 * listener, so callbacks registered with this arrive on this instance.
 */
class MapFragment : Fragment(), OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, UserClickCallbacks, SearchView.OnQueryTextListener, GoogleMap.OnMarkerDragListener {

    private var userId: String? = null
    private var accessToken: String? = null
    private var searchA: SearchView? = null
    private var locationManager: LocationManager? = null
    private var linearMap: LinearLayout? = null
    private var emptyFlag = 0
    /**
     * Caches whether the GPS provider was enabled at the last onResume.
     */
    private var statusOfGPS: Boolean = false
    private var mDialogGPS: Dialog? = null
    private var mFragment: SupportMapFragment? = null
    private var mGoogleMap: GoogleMap? = null
    private var mGoogleApiClient: GoogleApiClient? = null
    /**
     * Public so other classes can set or read it; onDestroyView disconnects it and removes the
     * listeners below.
     */
    var mSocket: Socket? = null
    private var mapFlag = true
    private var mLocationUpdateFlag = true

    private var onPauseFlag = true
    private var mProgressDialog: ProgressDialog? = null

    private var mLayout: SlidingUpPanelLayout? = null
    private var mFusedLocationClient: FusedLocationProviderClient? = null
    private var mLocationCallback: LocationCallback? = null

    /**
     * These lateinit receivers must be assigned before any access, or Kotlin throws
     * UninitializedPropertyAccessException.
     */
    lateinit var receiverCategory: BroadcastReceiver
    lateinit var receiverLeak: BroadcastReceiver
    lateinit var receiverEditLeak: BroadcastReceiver
    lateinit var followUnfollowOtherProfile: BroadcastReceiver
    lateinit var receiverFollowUnfollow: BroadcastReceiver

    private val gpsReceiver = GpsReceiver()

    /**
     * Kept as single instances so the same listener objects can be passed to Socket.off in
     * onDestroyView.
     */
    private val onConnect = OnConnect()
    private val onDisconnect = OnDisconnect()
    private val onConnectError = OnConnectError()

    private var yourReceiver: BroadcastReceiver? = null

    companion object {
        /**
         * Compared against the requestCode in onRequestPermissionsResult, so a permission request
         * must use this same value to be handled.
         */
        private var REQUEST_CODE_FOR_PERMISSIONS: Int = 0
    }

    /**
     * Builds the query body with coordinates turned into strings; getJson(12.5, 77.25, "5") gives
     * lat "12.5", lng "77.25", radius "5".
     */
    private fun getJson(latitude: Double, longitude: Double, radius: String): String {
        val leaksJsonObject = JSONObject()
        try {
            leaksJsonObject.put("lat", latitude.toString())
            leaksJsonObject.put("lng", longitude.toString())
            leaksJsonObject.put("radius", radius)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val jsonString = leaksJsonObject.toString()
        println("jsonString: $jsonString")
        return jsonString
    }

    /**
     * Same as getJson plus a category; with Android's org.json, putting a null radius or category
     * removes that key instead of storing null.
     */
    fun getJsonShowLeaks(latitude: Double, longitude: Double, radius: String?, categoryIdStr: String?): String {
        val leaksJsonObject = JSONObject()
        try {
            leaksJsonObject.put("lat", latitude.toString())
            leaksJsonObject.put("lng", longitude.toString())
            leaksJsonObject.put("radius", radius)
            leaksJsonObject.put("category", categoryIdStr)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val jsonString = leaksJsonObject.toString()
        println("jsonString: $jsonString")
        return jsonString
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty grantResults, such as from a cancelled request, skips all handling.
        if (requestCode == REQUEST_CODE_FOR_PERMISSIONS && grantResults.isNotEmpty()) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Only grantResults[0] is checked above, so both location permissions are checked
                // again here before building the client.
                if (activity?.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED && activity?.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    // Builds the client only when none exists, so a repeated grant does not open a
                    // second connection.
                    if (mGoogleApiClient == null) {
                        buildGoogleApiClient()
                    }
                    mGoogleMap?.isMyLocationEnabled = false
                }

            } else {
                //Handle permission denial
                if (!shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION)
                        && !shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    // Shown when neither permission should show a rationale; the Allow action
                    // opens this app's system settings page so the user can grant access there.
                    val snackbar: Snackbar = Snackbar.make(linearMap!!, "Never asked", Snackbar.LENGTH_INDEFINITE)
                    snackbar.setAction("Allow") {
                        val intent: Intent = Intent()
                        intent.action = android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                        intent.data = Uri.fromParts("package", activity?.packageName, null)
                        startActivity(intent)
                    }
                    snackbar.show()

                }
            }
        }
    }

    private var mLastLocation: Location? = null
    var mLatLng: LatLng? = null

    /**
     * The passed location is kept only when the fine permission is missing or the lookup fails;
     * otherwise the network provider's last fix replaces it.
     */
    private fun getCurrentLocation(location: Location?) {
        try {
            mLastLocation = location

            if (locationManager != null) {
                if (ContextCompat.checkSelfPermission(activity!!.baseContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    mLastLocation = locationManager?.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
                }
                // mLatLng changes only when a fix exists and the map is ready; any exception
                // leaves it as it was.
                if (mLastLocation != null) {
                    if (mGoogleMap != null) {
                        Log.d("activity", "LOC by Network")
                        mLatLng = LatLng(mLastLocation!!.latitude, mLastLocation!!.longitude)
                    }
                }
            }
        } catch (ex: Exception) {
        }
    }

    override fun onResume() {
        super.onResume()
        try {
            if (mLayout != null)
                // The panel is collapsed unless an edit asked it to stay open, and the flag is
                // then cleared so the next resume collapses it again.
                if (!Constant.EDIT_LEAK_PULL_UP_FLAG && mLayout?.panelState == SlidingUpPanelLayout.PanelState.EXPANDED)
                    mLayout?.panelState = SlidingUpPanelLayout.PanelState.COLLAPSED
            Constant.EDIT_LEAK_PULL_UP_FLAG = false
            // Any exception in this try block, including a null locationManager here, ends the
            // block silently; the steps after the catch still run.
            statusOfGPS = locationManager!!.isProviderEnabled(LocationManager.GPS_PROVIDER)
            if (mDialogGPS != null)
                if (mDialogGPS!!.isShowing)
                    mDialogGPS!!.dismiss()
            // With GPS off, GpsOnOff is started and mapFlag is set so later code can redraw the
            // map.
            if (!statusOfGPS) {
                startActivity(Intent(activity, GpsOnOff::class.java))
                mapFlag = true
            }
            mLocationUpdateFlag = true
            userId = SharedPreferenceHelper.getStringFromSharedPrefernce(activity?.baseContext, Constant.SHARE_LOGIN_DETAILS, Constant.LOGIN_SHARE_USER_ID!!)
            // The dialog is not cancelable, so it stays until hideProgressDialog is called.
            showProgressDialog()
            if (accessToken != null)
                getCheckInOutStatus(accessToken!!)

        } catch (ex: Exception) {

        }
        if (searchA != null && searchA != null)
            searchA?.clearFocus()
        onPauseFlag = true

        // Registered on every resume and unregistered in onDestroyView, whose try block absorbs
        // the error if it is not registered.
        registerReceiverGPS()
        emptyFlag = 5
        val intent = Intent("unreadCountAction")
        intent.action = "unreadCountAction"
        intent.putExtra("unreadCount-leak", "unreadCount-leak")
        // Sent only while the fragment is attached to a context.
        context?.let { LocalBroadcastManager.getInstance(it).sendBroadcast(intent) }

    }


    /**
     * Synchronized so two callers cannot each build and connect a client at once; the previous
     * client reference is dropped before the new one is built.
     */
    @Synchronized
    protected fun buildGoogleApiClient() {
        if (mGoogleApiClient != null) {
            mGoogleApiClient = null
        }
        mGoogleApiClient = GoogleApiClient.Builder(activity!!.baseContext)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API).build()
        mGoogleApiClient?.connect()
    }

    override fun onDestroyView() {
        try {
            if (gpsReceiver != null)
                context?.unregisterReceiver(gpsReceiver)
        } catch (e: Exception) {

        }
        super.onDestroyView()
        // Stops fused location updates for the callback stored in mLocationCallback.
        mFusedLocationClient?.removeLocationUpdates(mLocationCallback)

        if (mSocket != null) {
            mSocket!!.disconnect()
            mSocket!!.off(Socket.EVENT_CONNECT, onConnect)
            mSocket!!.off(Socket.EVENT_DISCONNECT, onDisconnect)
            mSocket!!.off(Socket.EVENT_CONNECT_ERROR, onConnectError)
            // onConnectError serves both connect errors and timeouts, so both events are removed
            // with the same listener.
            mSocket!!.off(Socket.EVENT_CONNECT_TIMEOUT, onConnectError)
        }
        // Passes the destroy to the nested map fragment held in mFragment.
        mFragment?.onDestroy()
    }

    override fun onStop() {
        // The field is cleared after unregistering so a second onStop does not unregister it
        // again.
        if (yourReceiver != null) {
            context?.unregisterReceiver(yourReceiver)
            yourReceiver = null
        }
        super.onStop()
        mFragment?.onStop()
    }


    fun searchLeaksLeakers(accessToken: String, keyword: String, lastLat: String, lastLng: String, selectedRadius: String, selectedCategoryId: String) {
        // The call runs asynchronously; its result goes to SearchLeaksLeakersCallback, which holds
        // this fragment.
        RetrofitUtil.retrofit(Constant.BASE_URL).SearchLeaksLeakers(accessToken, keyword, lastLat, lastLng, selectedRadius, selectedCategoryId).enqueue(SearchLeaksLeakersCallback(this))

    }


    fun showProgressDialog() {
        // Created once and reused, so repeated calls show the same dialog rather than stacking new
        // ones.
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog(context)
            mProgressDialog!!.setMessage(getString(R.string.loading))
            mProgressDialog!!.isIndeterminate = true
        }
        mProgressDialog!!.show()
        mProgressDialog?.setCancelable(false)
    }

    fun hideProgressDialog() {
        // Dismisses only a dialog that exists and is showing; otherwise nothing happens.
        if (mProgressDialog != null && mProgressDialog?.isShowing!!) {
            mProgressDialog!!.dismiss()
        }
    }


    /**
     * fun for check internet connection
     */
    protected fun isNetworkAvailable(): Boolean {

        try {
            // With no attached activity the cast of null fails, and a TypeCastException is
            // returned below as no network.
            val connectivityManager = activity?.baseContext?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetworkInfo = connectivityManager.activeNetworkInfo
            return activeNetworkInfo != null && activeNetworkInfo.isConnected

        } catch (e: TypeCastException) {
            return false
        }

    }

}
