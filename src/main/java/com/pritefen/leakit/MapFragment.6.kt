/*
 * Shows a map that follows the device's location, draws the user's own marker, and talks to a
 * socket server about the user's position and nearby leaks. onMapReady stores the map, builds the
 * location client once permissions allow, and installs a camera listener that asks the server for
 * leaks whenever the map center moves far enough. Each fix then arrives in onLocationChanged,
 * which redraws the user marker, emits the position, saves it to shared preferences and can jump
 * the camera once to a leak location held in Constant. The map must be ready before fixes can
 * place a marker, because the marker code uses the stored map references.
 */
package com.pritefen.leakit

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.location.Location
import android.os.Build
import android.os.CountDownTimer
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.SearchView
import androidx.annotation.DrawableRes
import androidx.fragment.app.Fragment
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationListener
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.koushikdutta.ion.Ion
import com.pritefen.leakit.Constants.Constant
import com.pritefen.leakit.Helper.SharedPreferenceHelper
import de.hdodenhof.circleimageview.CircleImageView
import io.socket.client.Socket
import java.util.concurrent.ExecutionException

/**
 * Acts as its own map, location-client, location, search and marker-drag listener, so all of these
 * callbacks share the fields below.
 */
class MapFragment : Fragment(), OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, UserClickCallbacks, SearchView.OnQueryTextListener, GoogleMap.OnMarkerDragListener {

    /**
     * Created and started in onMapReady with a 30000 ms duration and 1000 ms ticks.
     */
    var countDownTimerMap: CountDownTimer? = null
    private var gender: String? = null
    /**
     * Map center that last triggered a leak request; 0.0, 0.0 means no center has been recorded
     * yet.
     */
    private var lastCenterLat: Double = 0.0
    private var lastCenterLng: Double = 0.0
    private var lng: String? = null
    /**
     * The single marker for the user's own position; it is removed before a replacement is added
     * so that only one is shown.
     */
    private var mCurrLocationMarker: Marker? = null
    /**
     * These three fields all point to the same map once onMapReady has run; before that they are
     * null and the ?. calls on them do nothing.
     */
    private var mCurrentGoogleMap: GoogleMap? = null
    private var mGoogleMap: GoogleMap? = null
    private var mLastLocation: Location? = null
    var mLatLng: LatLng? = null
    var mSocket: Socket? = null
    private var mmGoogleMap: GoogleMap? = null
    var userProfilePic: String? = null
    private var view: View? = null
    /**
     * When false, onLocationChanged ignores fixes completely.
     */
    private var mLocationUpdateFlag = true
    /**
     * Sent with every "show leaks" request; "ALL" is the starting filter.
     */
    var filterCategoryId: String = "ALL"
    /**
     * One-shot flag: the next fix centres the camera at zoom 14 and then clears it.
     */
    private var markerFlag = false
    /**
     * One-shot flag: the next fix calls refreshFragment and then clears it.
     */
    private var refreshPullUpMenoOnceFlag = false

    /**
     * Handles each new fix: replaces the user marker, notifies the server, saves the coordinates
     * and handles any pending jump to a leak.
     */
    override fun onLocationChanged(location: Location) {
        if(mLocationUpdateFlag) {
            mLastLocation = location
            if (mCurrLocationMarker != null) {
                mCurrLocationMarker!!.remove()
            }

            mLatLng = LatLng(location.latitude, location.longitude)

            // An empty hub id or the literal text "null" means no leak is waiting to be shown, so
            // the progress dialog can close now.
            if (Constant.LEAK_HUB_ID?.length == 0 || Constant.LEAK_HUB_ID.equals("null", ignoreCase = true)) {
                hideProgressDialog()
            }
            if (markerFlag) {
                mGoogleMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(mLatLng, 14.0f))
                markerFlag = false
            }

            // The third argument, "50", is sent as a string with each position update.
            mSocket?.emit("location", getJson(location.latitude, location.longitude, "50"))
            try {
                // Writes the fix under two preference groups. If the fragment has no activity, the
                // first !! throws, the catch swallows it, and none of the later writes run.
                SharedPreferenceHelper.addStringInSharedPreference(activity!!.baseContext, Constant.SHARE_LEAKS_LIST_LAT_LNG, Constant.LAT, location.latitude.toString())
                SharedPreferenceHelper.addStringInSharedPreference(activity!!.baseContext, Constant.SHARE_LEAKS_LIST_LAT_LNG, Constant.LNG, location.longitude.toString())
                SharedPreferenceHelper.addStringInSharedPreference(activity!!.baseContext, Constant.SHARE_LAST_LAT_LNG, Constant.LAT, location.latitude.toString())
                SharedPreferenceHelper.addStringInSharedPreference(activity!!.baseContext, Constant.SHARE_LAST_LAT_LNG, Constant.LNG, location.longitude.toString())
            } catch (e: KotlinNullPointerException) {
            }

            if (mLatLng != null) {
                if (userProfilePic != null && userProfilePic!!.length > 0 && mLatLng != null) {
                    try {
                        // Ion fetches and decodes the image in the background and calls back on the main thread.
                        // If loading fails, no marker is added for this fix.
                        val markerLatLng = mLatLng!!
                        Ion.with(context)
                                .load(userProfilePic)
                                .asBitmap()
                                .setCallback { e, myBitmap ->
                                    if (e == null && myBitmap != null && isAdded) {
                                        // A marker may have been added between this request and
                                        // its callback, so it is removed again here to keep a
                                        // single marker.
                                        mCurrLocationMarker?.remove()
                                        mCurrLocationMarker = mCurrentGoogleMap?.addMarker(MarkerOptions().position(markerLatLng).icon(BitmapDescriptorFactory.fromBitmap(getMarkerBitmapFromView(myBitmap))))
                                    }
                                }
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                    } catch (e: ExecutionException) {
                        e.printStackTrace()
                    }
                }else {
                    try {
                        if (mLatLng != null) {
                            // Without a profile picture, the icon is chosen by gender; any value
                            // other than "Male" or "Female" adds no marker for this fix.
                            if (gender!!.equals("Male", ignoreCase = true)) {
                                mCurrLocationMarker = mCurrentGoogleMap?.addMarker(MarkerOptions().position(mLatLng!!).icon(BitmapDescriptorFactory.fromBitmap(getMarkerBitmapFromView(R.drawable.ic_user_men))))
                            } else if (gender!!.equals("Female", ignoreCase = true)) {
                                mCurrLocationMarker = mCurrentGoogleMap?.addMarker(MarkerOptions().position(mLatLng!!).icon(BitmapDescriptorFactory.fromBitmap(getMarkerBitmapFromView(R.drawable.ic_user_women))))
                            }
                        }
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                    } catch (e: ExecutionException) {
                        e.printStackTrace()
                    }

                }
            }

            if(refreshPullUpMenoOnceFlag) {
                refreshFragment()
                refreshPullUpMenoOnceFlag = false
            }

            try {
                // A pending hub id moves the camera to the stored leak position at zoom 17 and
                // then clears the id, so the jump happens only once. If the stored position is
                // still null, the id is kept and the jump is tried again on the next fix.
                if (Constant.LEAK_HUB_ID?.length ?: 0 > 0 && !Constant.LEAK_HUB_ID.equals("null", ignoreCase = true)) {
                        Log.e("Loading", "Loading started")
                        val gotoLeakLatLng = Constant.GOTO_LEAK_LOC_ON_MAP_LAT_LNG
                        if (gotoLeakLatLng != null) {
                            mGoogleMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(gotoLeakLatLng, 17.0f))
                            Constant.LEAK_HUB_ID = ""
                            Log.e("Loading", "Loading ended")
                            hideProgressDialog()
                        }
                }
            } catch (e: NumberFormatException) {
            }

        }
    }

    /**
     * Renders the profile picture into the custom marker layout and draws that layout into a
     * bitmap for a map icon. UNSPECIFIED measuring lets the view take its natural size, and layout
     * must come before drawing or the view has no bounds. The bitmap is ARGB_8888 at exactly that
     * measured size, with the background drawn first and the view drawn over it.
     */
    private fun getMarkerBitmapFromView(bitmap: Bitmap): Bitmap {
        var returnedBitmap: Bitmap? = null
        try {
            val inflater = activity?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val customMarkerView = inflater.inflate(R.layout.view_custom_marker, null)
            val img = customMarkerView.findViewById(R.id.profile_image) as CircleImageView
            img.setImageBitmap(bitmap)
            customMarkerView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
            customMarkerView.layout(0, 0, customMarkerView.measuredWidth, customMarkerView.measuredHeight)
            customMarkerView.buildDrawingCache()
            returnedBitmap = Bitmap.createBitmap(customMarkerView.measuredWidth, customMarkerView.measuredHeight,
                    Bitmap.Config.ARGB_8888)
            val canvas = Canvas(returnedBitmap)
            canvas.drawColor(Color.WHITE, PorterDuff.Mode.SRC_IN)
            val drawable = customMarkerView.background
            drawable?.draw(canvas)
            customMarkerView.draw(canvas)
        } catch (e: TypeCastException) {
        }
        // The value is null only if the inflater cast threw the caught TypeCastException; in that
        // case the !! throws a null-pointer exception to the caller.
        return returnedBitmap!!
    }

    /**
     * Same rendering as the bitmap version, but the circle shows a drawable resource; it is used
     * for the gender icons.
     */
    private fun getMarkerBitmapFromView(@DrawableRes resId: Int): Bitmap {
        var returnedBitmap: Bitmap? = null
        try {
            val inflater = activity?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val customMarkerView = inflater.inflate(R.layout.view_custom_marker, null)
            val img = customMarkerView.findViewById(R.id.profile_image) as CircleImageView
            img.setImageResource(resId)
            customMarkerView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
            customMarkerView.layout(0, 0, customMarkerView.measuredWidth, customMarkerView.measuredHeight)
            customMarkerView.buildDrawingCache()
            returnedBitmap = Bitmap.createBitmap(customMarkerView.measuredWidth, customMarkerView.measuredHeight,
                    Bitmap.Config.ARGB_8888)
            val canvas = Canvas(returnedBitmap)
            canvas.drawColor(Color.WHITE, PorterDuff.Mode.SRC_IN)
            val drawable = customMarkerView.background
            drawable?.draw(canvas)
            customMarkerView.draw(canvas)
        } catch (e: TypeCastException) {
        }
        return returnedBitmap!!
    }

    /**
     * Keeps the map, starts the location client when allowed, and sets up the camera-driven leak
     * requests.
     */
    override fun onMapReady(googleMap : GoogleMap) {
        mmGoogleMap = googleMap
        mGoogleMap = googleMap
        mCurrentGoogleMap = googleMap

        try {
            // From API 23, both location permissions must be granted at run time before the client
            // is built; below that, permissions are granted at install. The built-in location dot
            // and button are turned off because the fragment draws its own marker.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (activity?.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED && activity?.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    buildGoogleApiClient()
                    mGoogleMap?.isMyLocationEnabled = false
                    mGoogleMap?.uiSettings?.isMyLocationButtonEnabled = false
                }
            } else {
                buildGoogleApiClient()
                mGoogleMap?.isMyLocationEnabled = false
                mGoogleMap?.uiSettings?.isMyLocationButtonEnabled = false
            }
            // No fix is usually available yet, so the !! throws here and the catch skips only this
            // initial camera move.
            val lng = LatLng(mLastLocation!!.latitude, mLastLocation!!.longitude)
            mGoogleMap!!.moveCamera(CameraUpdateFactory.newLatLngZoom(lng, 14.0f))
        } catch (e: KotlinNullPointerException) {}

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (activity?.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED && activity?.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                buildGoogleApiClient()
                mGoogleMap?.isMyLocationEnabled = false
                mGoogleMap?.uiSettings?.isMyLocationButtonEnabled = false
            }
        } else {
            buildGoogleApiClient()
            mGoogleMap?.isMyLocationEnabled = false
            mGoogleMap?.uiSettings?.isMyLocationButtonEnabled = false
        }
        // Fires on every camera change. A new request is sent only when distance(...) between the
        // last recorded center and the new target is over 10; otherwise the recorded center stays
        // the same.
        mGoogleMap?.setOnCameraChangeListener { cameraPosition: CameraPosition ->
            Log.i("centerLat", cameraPosition.target.latitude.toString())
            Log.i("centerLong", cameraPosition.target.longitude.toString())
            if (distance(lastCenterLat, lastCenterLng, cameraPosition.target.latitude, cameraPosition.target.longitude) > 10) {
                lastCenterLat = cameraPosition.target.latitude
                lastCenterLng = cameraPosition.target.longitude
                // Each request carries the new center, the string "50" and the current
                // filterCategoryId.
                mSocket?.emit("show leaks", getJsonShowLeaks(cameraPosition.target.latitude, cameraPosition.target.longitude, "50", filterCategoryId))
                mSocket?.emit("show leaks", getJsonShowLeaks(cameraPosition.target.latitude, cameraPosition.target.longitude, "50", filterCategoryId))
                mSocket?.emit("show leaks",getJsonShowLeaks(cameraPosition.target.latitude, cameraPosition.target.longitude, "50", filterCategoryId))
                Log.i("Move", "10 miles")
            } else if (lastCenterLat == 0.0 && lastCenterLng == 0.0) {
                //To initialize firs time
                lastCenterLat = cameraPosition.target.latitude
                lastCenterLng = cameraPosition.target.longitude
            }
        }

        // Starts when the map becomes ready and runs for 30 seconds, ticking each second.
        countDownTimerMap = object : CountDownTimer(30000, 1000) {
            override fun onTick(milliSecond: Long) {
            }
            override fun onFinish() {
            }
        }.start()
    }

}
