/*
 * Shows a stored post as a preview on a map. initView copies the post's title, description,
 * coordinates and media paths from shared preferences into fields, and works out the distance in
 * miles from the last stored location to the post. Once the map is ready, onMapReady places a
 * marker for the post, shifts the camera, opens a balloon dialog with the post details and
 * installs the map listeners. Location permission, a GoogleApiClient connection and fused location
 * updates start from onMapReady and stop in onPause, while a broadcast receiver opens the GpsOnOff
 * screen whenever GPS is off. Back controls, map and info-window taps and closing the balloon all
 * finish the activity, and onDestroy erases the stored post data.
 */
package com.pritefen.leakit

import android.Manifest
import android.app.AlertDialog
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.preference.PreferenceManager
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.facebook.drawee.generic.RoundingParams
import com.facebook.drawee.view.SimpleDraweeView
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationListener
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.SphericalUtil
import com.koushikdutta.ion.Ion
import com.pritefen.leakit.Activity.BaseActivity
import com.pritefen.leakit.Activity.LeaksDetailsActivity
import com.pritefen.leakit.Constants.Constant
import com.pritefen.leakit.Constants.Constant.SEL_CATEGORY_NAME
import com.pritefen.leakit.Helper.GpsOnOff
import com.pritefen.leakit.Helper.SharedPreferenceHelper

import de.hdodenhof.circleimageview.CircleImageView

import java.text.DecimalFormat
import java.util.concurrent.ExecutionException

/**
 * Implements the map-ready, GoogleApiClient connection and GMS LocationListener callbacks itself,
 * so this instance is what gets passed to getMapAsync and to the client builder.
 */
class PreviewPostActivity : BaseActivity(), OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Gate for onLocationChanged. While it is true, that method allows one camera move and then
     * clears the flag. onResume sets it back to true, so at most one move happens per resume.
     */
    internal var mapFlag = true
    /**
     * Null until onMapReady runs. The location callback checks it first, while the code in
     * onMapReady and the marker click listener use !! because they only run after it has been
     * assigned.
     */
    internal var mGoogleMap: GoogleMap? = null
    internal var mapFrag: SupportMapFragment? = null
    /**
     * Built in onConnected each time the client connects.
     */
    internal var mLocationRequest: LocationRequest? = null
    /**
     * onMapReady builds a new client whenever the permission is already held, while
     * onRequestPermissionsResult builds one only when this field is still null.
     */
    internal var mGoogleApiClient: GoogleApiClient? = null
    /**
     * Overwritten by the location callback with every fix it receives.
     */
    internal var mLastLocation: Location? = null
    internal var mCurrLocationMarker: Marker? = null
    /**
     * Created in initView. The same client is used to request updates in onConnected and to remove
     * them in onPause.
     */
    internal var mFusedLocationClient: FusedLocationProviderClient? = null
    private var latLng: LatLng? = null
    private var mLatLng: LatLng? = null
    /**
     * Filled in initView from the default preferences as a count plus indexed entries.
     */
    private var myAList: ArrayList<String>? = null
    /**
     * These post values are read once in initView. postLat and postLng stay as strings and are
     * parsed only where a number is needed, in initView and onMapReady.
     */
    private var postDescription: String? = null
    private var postImageFile: String? = null
    private var postLat: String? = null
    private var postLng: String? = null
    private var postTitle: String? = null
    private var postVideoFile: String? = null
    private val TAG = "PreviewPostActivity"
    /**
     * Kept in a field so that the same instance passed to requestLocationUpdates in onConnected is
     * the one removed in onPause. A different instance would not match the registration, and
     * updates would keep coming.
     */
    internal var mLocationCallback: LocationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult?) {
            if (mGoogleMap != null) {
                // A single result can carry several fixes. Each one overwrites mLastLocation, so
                // after the loop the field holds the last fix in the list.
                for (location in locationResult!!.locations) {
                    Log.i("MapsActivity", "Location: " + location.latitude + " " + location.longitude)
                    mLastLocation = location
                    if (mCurrLocationMarker != null) {
                        mCurrLocationMarker!!.remove()
                    }
                }
            }
        }
    }
    /**
     * Text shown in the balloon. It stays "0.0" unless initView finds both stored coordinate
     * pairs, which makes the dialog read "Distance 0.0 Mile".
     */
    private var distance = "0.0"
    /**
     * Both start as empty strings and are replaced in initView by whatever the helper returns for
     * the SHARE_LAST_LAT_LNG group.
     */
    private var lastLat: String? = ""
    private var lastLng: String? = ""
    /**
     * Registered in initView for the providers-changed broadcast and unregistered in onDestroy.
     * The broadcast fires for any provider change, so the receiver checks the GPS state itself
     * instead of reading the intent.
     */
    private val gpsReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            //open the GPS settings screen when GPS is switched off
            val manager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
            // Only the GPS provider counts here: having network location on does not stop GpsOnOff
            // from opening.
            if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                startActivity(Intent(this@PreviewPostActivity, GpsOnOff::class.java))
            }
        }
    }
    /**
     * Uses the same density-based camera offset as the marker click listener installed in
     * onMapReady.
     */
    private val portoAlegreMarkerClickListener = object : GoogleMap.OnMarkerClickListener {
        override fun onMarkerClick(marker: Marker): Boolean {

            //get height
            val metrics = DisplayMetrics()
            // Fills metrics from the current display so that densityDpi reflects the device.
            windowManager?.defaultDisplay?.getMetrics(metrics)
            val resolutionHeight = metrics.densityDpi
            var h = 300
            // Picks a vertical offset in pixels by screen density: 120 dpi gives 180, 160 gives
            // 200, 240 gives 250, and any other density, such as 320 or 480, gives 300. The
            // initial 300 above is always replaced.
            h = when (resolutionHeight) {
                120 -> 180
                160 -> 200
                240 -> 250
                else -> 300
            }
            val xOffset = 0
            val yOffset = h

            // Converts the marker's position to screen pixels with the current projection and
            // moves the point up by yOffset, since screen y grows downward. It then converts the
            // point back, giving the map point that becomes the new camera center.
            val updatePoint = mGoogleMap!!.projection
            val newPoint = updatePoint.toScreenLocation(marker.position)
            newPoint.x += xOffset
            newPoint.y -= yOffset

            val position = updatePoint.fromScreenLocation(newPoint)
            val cameraUpdate = CameraUpdateFactory.newLatLng(position)
            // Centering the camera on a point above the marker leaves the marker yOffset pixels
            // below screen center. For example, a marker at (540, 960) with h = 250 gives a new
            // center of (540, 710), so the marker ends up 250 px below center.
            mGoogleMap?.moveCamera(cameraUpdate)
            marker.showInfoWindow()
            // Returning true consumes the click, so the map's default behavior of centering on the
            // marker and showing its window does not run. The info window is opened explicitly
            // just above.
            return true
        }
    }

    /**
     * The layout must be set before initView runs, because initView looks up views and the map
     * fragment by id.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_preview_post)

        initView()
    }

    /**
     * Registers the GPS receiver, wires the back controls and starts the asynchronous map load. It
     * then copies the stored post values into fields and computes the distance text that the
     * balloon in onMapReady displays.
     */
    private fun initView() {
        //get gps status broadcast
        registerReceiver(gpsReceiver, IntentFilter("android.location.PROVIDERS_CHANGED"))

        // Both back controls and onBackPressed close the screen the same way: finish, then
        // overridePendingTransitionExit.
        findViewById<ImageView>(R.id.backImageView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
                overridePendingTransitionExit()
            }
        })

        findViewById<TextView>(R.id.backTextView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
                overridePendingTransitionExit()
            }
        })

        // Location updates are requested through this fused client in onConnected, not through
        // mGoogleApiClient.
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this)


        // The cast throws if the layout has no fragment with this id or if it is not a
        // SupportMapFragment. getMapAsync later calls onMapReady on this activity.
        mapFrag = supportFragmentManager.findFragmentById(R.id.mapFragment) as SupportMapFragment
        mapFrag?.getMapAsync(this)

        val prefs = PreferenceManager.getDefaultSharedPreferences(this)

        myAList = ArrayList()
        // Reads a list stored as a count under "size" plus one entry per index under "val0",
        // "val1" and so on. A missing entry comes back as "value". When size is 0 or no count is
        // stored, the list stays empty.
        val size = prefs.getInt("size", 0)
        for (i in 0 until size) {
            myAList?.add(prefs.getString("val$i", "value"))
        }

        // Each value is looked up by group and key. The post's text and coordinates live in the
        // SHARE_LAT_LNG group, and the media paths live in SHARE_IMG_VIDEO.
        postDescription = SharedPreferenceHelper.getStringFromSharedPrefernce(this, Constant.SHARE_LAT_LNG, Constant.POST_DETAILS)
        SharedPreferenceHelper.getStringFromSharedPrefernce(this, Constant.SHARE_LAT_LNG, Constant.POST_TIME)
        postTitle = SharedPreferenceHelper.getStringFromSharedPrefernce(this, Constant.SHARE_LAT_LNG, Constant.POST_TITLE)
        postLat = SharedPreferenceHelper.getStringFromSharedPrefernce(this, Constant.SHARE_LAT_LNG, Constant.POST_LAT)
        postLng = SharedPreferenceHelper.getStringFromSharedPrefernce(this, Constant.SHARE_LAT_LNG, Constant.POST_LNG)
        postVideoFile = SharedPreferenceHelper.getStringFromSharedPrefernce(this, Constant.SHARE_IMG_VIDEO, Constant.VIDEO)
        postImageFile = SharedPreferenceHelper.getStringFromSharedPrefernce(this, Constant.SHARE_IMG_VIDEO, Constant.IMG)

        // These give the starting point for the distance: the last stored location in the
        // SHARE_LAST_LAT_LNG group.
        lastLat = SharedPreferenceHelper.getStringFromSharedPrefernce(this, Constant.SHARE_LAST_LAT_LNG, Constant.LAT)
        lastLng = SharedPreferenceHelper.getStringFromSharedPrefernce(this, Constant.SHARE_LAST_LAT_LNG, Constant.LNG)

        // The distance is computed only when all four strings are non-null and both post
        // coordinates are longer than four characters; for example "12.3" is skipped and "12.34"
        // passes. The last-location strings have no length check, so they must parse as doubles,
        // or parseDouble throws NumberFormatException.
        if (lastLat != null && lastLng != null && postLng != null && postLng!!.length > 4 && postLat != null && postLat!!.length > 4) {
            val latitude = java.lang.Double.parseDouble(lastLat)
            val longitude = java.lang.Double.parseDouble(lastLng)

            val startPoint = LatLng(latitude, longitude)

            val latitude1 = java.lang.Double.parseDouble(postLat)
            val longitude1 = java.lang.Double.parseDouble(postLng)
            val endPoint = LatLng(latitude1, longitude1)

            // SphericalUtil returns the great-circle distance in meters. The result is non-null
            // here, because both points are built just above.
            var meterDistance = distanceBetween(startPoint, endPoint)

            //Convert meters to mile
            var mileDistance = meterDistance?.times(0.00062137)
            // Converts meters to miles at 0.00062137 miles per meter. For example, 5000 m gives
            // 3.10685 miles, which the "##.##" pattern formats with at most two decimals as
            // "3.11". DecimalFormat uses the default locale's decimal separator.
            val decimalFormat = DecimalFormat("##.##")
            distance = decimalFormat.format(mileDistance)
        }
    }

    //Calculate two points distance
    private fun distanceBetween(point1: LatLng?, point2: LatLng?): Double? {
        // Returns null when either point is missing; otherwise it returns the distance in meters
        // from SphericalUtil.
        return if (point1 == null || point2 == null) {
            null
        } else SphericalUtil.computeDistanceBetween(point1, point2)
    }

    /**
     * Replaces the default back handling without calling super, closing through finish followed by
     * overridePendingTransitionExit.
     */
    override fun onBackPressed() {
        finish()
        overridePendingTransitionExit()
    }

    /**
     * Stops fused updates using the same callback object registered in onConnected. When the
     * client is null, nothing was requested through it.
     */
    override fun onPause() {
        super.onPause()

        //stop location updates when Activity is no longer active
        if (mFusedLocationClient != null) {
            mFusedLocationClient!!.removeLocationUpdates(mLocationCallback)
        }

        registerReceiverGPS()
    }

    /**
     * Stores the map, then starts location services if fine-location permission is held and asks
     * for it otherwise. After that it draws the post marker, offsets the camera, opens the details
     * balloon and installs the map listeners.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        mGoogleMap = googleMap
        mGoogleMap?.setMapType(GoogleMap.MAP_TYPE_NORMAL)

        //Initialize Google Play Services
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On API 23 and later the permission is checked at run time. Below that it is granted
            // at install, so the else branch builds the client directly.
            if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {

                //Location Permission already granted
                buildGoogleApiClient()
                // The built-in my-location layer stays off in every branch; the device location is
                // only followed through the fused callback.
                mGoogleMap?.setMyLocationEnabled(false)
            } else {
                //Request Location Permission
                checkLocationPermission()
            }
        } else {
            buildGoogleApiClient()
            mGoogleMap?.setMyLocationEnabled(false)
        }

        // InterruptedException, ExecutionException and NumberFormatException are caught; a parse
        // failure on postLat or postLng skips the marker and the dialog, and any other exception
        // leaves this block and skips the listeners below too.
        try {
            // orEmpty turns a null coordinate into "", which parseDouble rejects with
            // NumberFormatException.
            val latitude = java.lang.Double.parseDouble(postLat.orEmpty())
            val longitude = java.lang.Double.parseDouble(postLng.orEmpty())
            val latLng = LatLng(latitude, longitude)
            // Zoom 14 centers on the post first. The projection used further down for the offset
            // reads this new camera position.
            mGoogleMap!!.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14f))

            // Title and snippet both carry postTitle, and they appear in the marker's info window
            // when it opens.
            val mp = MarkerOptions()
            mp.position(latLng)
            mp.title(postTitle)
            mp.snippet(postTitle)


            // The icon source is tried in order: the user's remote image, otherwise a bundled male
            // or female drawable chosen by userGender. If none of these applies, no marker is
            // added at all.
            var bitmap: Bitmap? = null
            if (!userImage().isNullOrEmpty()) {
                // The image is loaded in the background and the marker is added once it arrives.
                Ion.with(this).load(userImage()).asBitmap().setCallback { e, result ->
                    if (result != null) {
                        // flat(true) lays the icon against the map surface, so it rotates and
                        // tilts with the map. On failure result is null and no marker appears.
                        mp.icon(BitmapDescriptorFactory.fromBitmap(getMarker(result))).flat(true)
                        mGoogleMap?.addMarker(mp)
                    } else {
                        e?.printStackTrace()
                    }
                }

            } else if (userGender().equals("male", ignoreCase = true)) {
                // decodeResource returns the bitmap synchronously, so the marker can be added
                // right away below.
                bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_user_men)

            } else if (userGender().equals("female", ignoreCase = true)) {
                bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_user_women)
            }


            val newMarker = MarkerOptions().position(latLng)
            // The icon goes on mp, not on newMarker, and mp is added to the map once its bitmap
            // is ready.
            if (bitmap != null) {
                // getMarker wraps the bitmap in the map_marker layout, so the marker icon is the
                // framed view rather than the raw image.
                mp.icon(BitmapDescriptorFactory.fromBitmap(bitmap?.let { getMarker(it) })).flat(true)
                mGoogleMap!!.addMarker(mp)
            }

            //get height
            val displayMetrics = DisplayMetrics()

            // Uses the same density-to-offset table as the marker click listener: 120 gives 180,
            // 160 gives 200, 240 gives 250, and anything else gives 300.
            val resolutionHeight = displayMetrics.densityDpi
            var h = 300
            h = when (resolutionHeight) {
                120 -> 180
                160 -> 200
                240 -> 250
                else -> 300
            }
            val xOffset = 0
            val yOffset = h

            // Shifts the camera so the post sits yOffset pixels below screen center, using the
            // projection left by the zoom-14 move above.
            val updatePoint = mGoogleMap!!.projection
            val newPoint = updatePoint.toScreenLocation(latLng)


            newPoint.x += xOffset
            newPoint.y -= yOffset

            val position = updatePoint.fromScreenLocation(newPoint)
            val cameraUpdate = CameraUpdateFactory.newLatLng(position)
            mGoogleMap!!.moveCamera(cameraUpdate)


            // The dialog has no title and a transparent window background, so only the
            // balloon_layout content shows over the map.
            val dialog = Dialog(this)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.setContentView(R.layout.balloon_layout)
            dialog.setCancelable(true)
            dialog.setCanceledOnTouchOutside(true)
            // Closing the balloon in any way ends the preview. Back or an outside tap fires the
            // cancel listener, and a cancel also dismisses the dialog, which fires the dismiss
            // listener. As a result, finish can run more than once.
            dialog.setOnCancelListener {
                finish()
                overridePendingTransitionExit()
            }
            dialog.setOnDismissListener {
                finish()
                overridePendingTransitionExit()
            }
            // Each cast assumes balloon_layout contains a view with that id and of that type.
            val catDraweeView = dialog.findViewById(R.id.catSimpleDraweeView) as SimpleDraweeView
            val userDraweeView = dialog.findViewById(R.id.profileSimpleDraweeView) as SimpleDraweeView
            val leakDraweeView = dialog.findViewById(R.id.leakSimpleDraweeView) as SimpleDraweeView
            val leakerNameTextView = dialog.findViewById(R.id.leakerNameTextView) as TextView
            val descTextView = dialog.findViewById(R.id.descTextView) as TextView
            val otherDetailsTextView = dialog.findViewById(R.id.otherDetailsTextView) as TextView
            val locateButton = dialog.findViewById(R.id.locateButton) as TextView
            val relativeLayout = dialog.findViewById(R.id.relativeLayout) as RelativeLayout

            // The locateButton shows the post description, and descTextView shows the post title.
            locateButton.text = postDescription
            descTextView.text = postTitle
            leakerNameTextView.text = "Leaker: " + userName()
            // Likes and comments are fixed at zero. The distance is the string worked out in
            // initView, for example "Distance 3.11 Mile".
            otherDetailsTextView.text = "Likes(0) | Comment(0) | Distance $distance Mile"

            //leak border
            leakDraweeView?.setImageURI(Uri.parse("android.resource://" + packageName + "/" + R.drawable.default_user))
            // The leak image is a bundled resource addressed by its numeric id in an
            // android.resource URI. The 5-unit corner radius is overridden by roundAsCircle, so
            // the image is drawn as a circle with a 2-pixel colorPrimaryDark border.
            val roundingLeakParams = RoundingParams.fromCornersRadius(5f)
            var leakBorder: Int? = resources?.getColor(R.color.colorPrimaryDark)
            if (leakBorder != null) {
                roundingLeakParams.setBorder(leakBorder!!, 2.0f)
            }
            roundingLeakParams.roundAsCircle = true
            leakDraweeView?.hierarchy?.roundingParams = roundingLeakParams

            //user image
            if (!userImage().isNullOrEmpty()) {
                // The same userImage() string that Ion loaded for the marker is parsed here as the
                // URI of the avatar.
                val imageUri = Uri.parse(userImage())
                userDraweeView?.setImageURI(imageUri)

                //user border
                val roundingParams = RoundingParams.fromCornersRadius(5f)
                // A user with an image gets a 10-pixel colorPrimary ring. The Emergency case below
                // replaces it with a red ring.
                var border: Int? = resources?.getColor(R.color.colorPrimary)
                if (border != null) {
                    roundingParams.setBorder(border!!, 10.0f)
                }
                roundingParams.roundAsCircle = true
                userDraweeView?.hierarchy?.roundingParams = roundingParams


                // SEL_CATEGORY_NAME selects the category icon. Every listed case applies the same
                // transparent 2-pixel circular rounding and differs only in the drawable. A name
                // that is not listed leaves catDraweeView without an image or rounding from this
                // code.
                if (!SEL_CATEGORY_NAME.isNullOrEmpty()) {
                    when (SEL_CATEGORY_NAME) {

                        "Movies" -> {

                            val roundingCatParams = RoundingParams.fromCornersRadius(5f)
                            var border: Int? = resources?.getColor(android.R.color.transparent)
                            if (border != null) {
                                roundingCatParams.setBorder(border!!, 2.0f)
                            }
                            roundingCatParams.roundAsCircle = true
                            catDraweeView?.hierarchy?.roundingParams = roundingCatParams
                            catDraweeView?.setImageURI(Uri.parse("android.resource://" + packageName + "/" + R.drawable.cat_movies))
                        }

                        "Sports" -> {

                            val roundingCatParams = RoundingParams.fromCornersRadius(5f)
                            var border: Int? = resources?.getColor(android.R.color.transparent)
                            if (border != null) {
                                roundingCatParams.setBorder(border!!, 2.0f)
                            }
                            roundingCatParams.roundAsCircle = true
                            catDraweeView?.hierarchy?.roundingParams = roundingCatParams
                            catDraweeView?.setImageURI(Uri.parse("android.resource://" + packageName + "/" + R.drawable.cat_sports))
                        }

                        "Travel" -> {

                            val roundingCatParams = RoundingParams.fromCornersRadius(5f)
                            var border: Int? = resources?.getColor(android.R.color.transparent)
                            if (border != null) {
                                roundingCatParams.setBorder(border!!, 2.0f)
                            }
                            roundingCatParams.roundAsCircle = true
                            catDraweeView?.hierarchy?.roundingParams = roundingCatParams
                            catDraweeView?.setImageURI(Uri.parse("android.resource://" + packageName + "/" + R.drawable.cat_travel))
                        }

                        "Emergency" -> {

                            val roundingCatParams = RoundingParams.fromCornersRadius(5f)
                            var border: Int? = resources?.getColor(android.R.color.transparent)
                            if (border != null) {
                                roundingCatParams.setBorder(border!!, 2.0f)
                            }
                            roundingCatParams.roundAsCircle = true
                            catDraweeView?.hierarchy?.roundingParams = roundingCatParams
                            catDraweeView?.setImageURI(Uri.parse("android.resource://" + packageName + "/" + R.drawable.cat_emergency))


                            //change user border format
                            //emergency
                            val roundingEmergencyParams = RoundingParams.fromCornersRadius(5f)
                            // Emergency is the only category that also changes the avatar, giving
                            // it a 10-pixel holo_red_dark ring. This works only because it runs
                            // after the avatar border has been set above, so it overwrites that
                            // border.
                            var emergencyBorder: Int? = resources?.getColor(android.R.color.holo_red_dark)
                            if (emergencyBorder != null) {
                                roundingEmergencyParams.setBorder(emergencyBorder!!, 10.0f)
                            }
                            roundingEmergencyParams.roundAsCircle = true
                            userDraweeView?.hierarchy?.roundingParams = roundingEmergencyParams
                        }

                        "Drinking" -> {

                            val roundingCatParams = RoundingParams.fromCornersRadius(5f)
                            var border: Int? = resources?.getColor(android.R.color.transparent)
                            if (border != null) {
                                roundingCatParams.setBorder(border!!, 2.0f)
                            }
                            roundingCatParams.roundAsCircle = true
                            catDraweeView?.hierarchy?.roundingParams = roundingCatParams
                            catDraweeView?.setImageURI(Uri.parse("android.resource://" + packageName + "/" + R.drawable.cat_drinking))
                        }

                        "Art" -> {

                            val roundingCatParams = RoundingParams.fromCornersRadius(5f)
                            var border: Int? = resources?.getColor(android.R.color.transparent)
                            if (border != null) {
                                roundingCatParams.setBorder(border!!, 2.0f)
                            }
                            roundingCatParams.roundAsCircle = true
                            catDraweeView?.hierarchy?.roundingParams = roundingCatParams
                            catDraweeView?.setImageURI(Uri.parse("android.resource://" + packageName + "/" + R.drawable.cat_art))
                        }

                        "Food" -> {

                            val roundingCatParams = RoundingParams.fromCornersRadius(5f)
                            var border: Int? = resources?.getColor(android.R.color.transparent)
                            if (border != null) {
                                roundingCatParams.setBorder(border!!, 2.0f)
                            }
                            roundingCatParams.roundAsCircle = true
                            catDraweeView?.hierarchy?.roundingParams = roundingCatParams
                            catDraweeView?.setImageURI(Uri.parse("android.resource://" + packageName + "/" + R.drawable.cat_food))


                        }

                        "News" -> {

                            val roundingCatParams = RoundingParams.fromCornersRadius(5f)
                            var border: Int? = resources?.getColor(android.R.color.transparent)
                            if (border != null) {
                                roundingCatParams.setBorder(border!!, 2.0f)
                            }
                            roundingCatParams.roundAsCircle = true
                            catDraweeView?.hierarchy?.roundingParams = roundingCatParams
                            catDraweeView?.setImageURI(Uri.parse("android.resource://" + packageName + "/" + R.drawable.cat_news))

                        }

                        "Music" -> {

                            val roundingCatParams = RoundingParams.fromCornersRadius(5f)
                            var border: Int? = resources?.getColor(android.R.color.transparent)
                            if (border != null) {
                                roundingCatParams.setBorder(border!!, 2.0f)
                            }
                            roundingCatParams.roundAsCircle = true
                            catDraweeView?.hierarchy?.roundingParams = roundingCatParams
                            catDraweeView?.setImageURI(Uri.parse("android.resource://" + packageName + "/" + R.drawable.cat_music))

                        }

                        "Fashion" -> {

                            val roundingCatParams = RoundingParams.fromCornersRadius(5f)
                            var border: Int? = resources?.getColor(android.R.color.transparent)
                            if (border != null) {
                                roundingCatParams.setBorder(border!!, 2.0f)
                            }
                            roundingCatParams.roundAsCircle = true
                            catDraweeView?.hierarchy?.roundingParams = roundingCatParams
                            catDraweeView?.setImageURI(Uri.parse("android.resource://" + packageName + "/" + R.drawable.cat_fashion))

                        }

                        "Politics" -> {

                            val roundingCatParams = RoundingParams.fromCornersRadius(5f)
                            var border: Int? = resources?.getColor(android.R.color.transparent)
                            if (border != null) {
                                roundingCatParams.setBorder(border!!, 2.0f)
                            }
                            roundingCatParams.roundAsCircle = true
                            catDraweeView?.hierarchy?.roundingParams = roundingCatParams
                            catDraweeView?.setImageURI(Uri.parse("android.resource://" + packageName + "/" + R.drawable.cat_politics))

                        }

                        "Finance" -> {

                            val roundingCatParams = RoundingParams.fromCornersRadius(5f)
                            var border: Int? = resources?.getColor(android.R.color.transparent)
                            if (border != null) {
                                roundingCatParams.setBorder(border!!, 2.0f)
                            }
                            roundingCatParams.roundAsCircle = true
                            catDraweeView?.hierarchy?.roundingParams = roundingCatParams
                            catDraweeView?.setImageURI(Uri.parse("android.resource://" + packageName + "/" + R.drawable.cat_finance))

                        }

                        "Entertainment" -> {

                            val roundingCatParams = RoundingParams.fromCornersRadius(5f)
                            var border: Int? = resources?.getColor(android.R.color.transparent)
                            if (border != null) {
                                roundingCatParams.setBorder(border!!, 2.0f)
                            }
                            roundingCatParams.roundAsCircle = true
                            catDraweeView?.hierarchy?.roundingParams = roundingCatParams
                            catDraweeView?.setImageURI(Uri.parse("android.resource://" + packageName + "/" + R.drawable.cat_entertainment))

                        }

                        "Education" -> {

                            val roundingCatParams = RoundingParams.fromCornersRadius(5f)
                            var border: Int? = resources?.getColor(android.R.color.transparent)
                            if (border != null) {
                                roundingCatParams.setBorder(border!!, 2.0f)
                            }
                            roundingCatParams.roundAsCircle = true
                            catDraweeView?.hierarchy?.roundingParams = roundingCatParams
                            catDraweeView?.setImageURI(Uri.parse("android.resource://" + packageName + "/" + R.drawable.cat_education))

                        }
                    }
                }
            } else {
                // Without a user image, the avatar falls back to the bundled default_user picture
                // with an invisible 2-pixel border. The category switch that follows repeats the
                // one in the image branch.
                userDraweeView?.setImageURI(Uri.parse("android.resource://" + packageName + "/" + R.drawable.default_user))
                //user border
                val roundingParams = RoundingParams.fromCornersRadius(5f)
                var border: Int? = resources?.getColor(android.R.color.transparent)
                if (border != null) {
                    roundingParams.setBorder(border!!, 2.0f)
                }
                roundingParams.roundAsCircle = true
                userDraweeView?.hierarchy?.roundingParams = roundingParams


                if (!SEL_CATEGORY_NAME.isNullOrEmpty()) {
                    when (SEL_CATEGORY_NAME) {

                        "Movies" -> {

                            val roundingCatParams = RoundingParams.fromCornersRadius(5f)
                            var border: Int? = resources?.getColor(android.R.color.transparent)
                            if (border != null) {
                                roundingCatParams.setBorder(border!!, 2.0f)
                            }
                            roundingCatParams.roundAsCircle = true
                            catDraweeView?.hierarchy?.roundingParams = roundingCatParams
                            catDraweeView?.setImageURI(Uri.parse("android.resource://" + packageName + "/" + R.drawable.cat_movies))
                        }

                        "Sports" -> {

                            val roundingCatParams = RoundingParams.fromCornersRadius(5f)
                            var border: Int? = resources?.getColor(android.R.color.transparent)
                            if (border != null) {
                                roundingCatParams.setBorder(border!!, 2.0f)
                            }
                            roundingCatParams.roundAsCircle = true
                            catDraweeView?.hierarchy?.roundingParams = roundingCatParams
                            catDraweeView?.setImageURI(Uri.parse("android.resource://" + packageName + "/" + R.drawable.cat_sports))
                        }

                        "Travel" -> {

                            val roundingCatParams = RoundingParams.fromCornersRadius(5f)
                            var border: Int? = resources?.getColor(android.R.color.transparent)
                            if (border != null) {
                                roundingCatParams.setBorder(border!!, 2.0f)
                            }
                            roundingCatParams.roundAsCircle = true
                            catDraweeView?.hierarchy?.roundingParams = roundingCatParams
                            catDraweeView?.setImageURI(Uri.parse("android.resource://" + packageName + "/" + R.drawable.cat_travel))
                        }

                        "Emergency" -> {

                            val roundingCatParams = RoundingParams.fromCornersRadius(5f)
                            var border: Int? = resources?.getColor(android.R.color.transparent)
                            if (border != null) {
                                roundingCatParams.setBorder(border!!, 2.0f)
                            }
                            roundingCatParams.roundAsCircle = true
                            catDraweeView?.hierarchy?.roundingParams = roundingCatParams
                            catDraweeView?.setImageURI(Uri.parse("android.resource://" + packageName + "/" + R.drawable.cat_emergency))


                            //change user border format
                            //emergency
                            val roundingEmergencyParams = RoundingParams.fromCornersRadius(5f)
                            // As in the image branch, Emergency replaces the avatar border that
                            // was just set with the red ring.
                            var emergencyBorder: Int? = resources?.getColor(android.R.color.holo_red_dark)
                            if (emergencyBorder != null) {
                                roundingEmergencyParams.setBorder(emergencyBorder!!, 10.0f)
                            }
                            roundingEmergencyParams.roundAsCircle = true
                            userDraweeView?.hierarchy?.roundingParams = roundingEmergencyParams
                        }

                        "Drinking" -> {

                            val roundingCatParams = RoundingParams.fromCornersRadius(5f)
                            var border: Int? = resources?.getColor(android.R.color.transparent)
                            if (border != null) {
                                roundingCatParams.setBorder(border!!, 2.0f)
                            }
                            roundingCatParams.roundAsCircle = true
                            catDraweeView?.hierarchy?.roundingParams = roundingCatParams
                            catDraweeView?.setImageURI(Uri.parse("android.resource://" + packageName + "/" + R.drawable.cat_drinking))
                        }

                        "Art" -> {

                            val roundingCatParams = RoundingParams.fromCornersRadius(5f)
                            var border: Int? = resources?.getColor(android.R.color.transparent)
                            if (border != null) {
                                roundingCatParams.setBorder(border!!, 2.0f)
                            }
                            roundingCatParams.roundAsCircle = true
                            catDraweeView?.hierarchy?.roundingParams = roundingCatParams
                            catDraweeView?.setImageURI(Uri.parse("android.resource://" + packageName + "/" + R.drawable.cat_art))
                        }

                        "Food" -> {

                            val roundingCatParams = RoundingParams.fromCornersRadius(5f)
                            var border: Int? = resources?.getColor(android.R.color.transparent)
                            if (border != null) {
                                roundingCatParams.setBorder(border!!, 2.0f)
                            }
                            roundingCatParams.roundAsCircle = true
                            catDraweeView?.hierarchy?.roundingParams = roundingCatParams
                            catDraweeView?.setImageURI(Uri.parse("android.resource://" + packageName + "/" + R.drawable.cat_food))


                        }

                        "News" -> {

                            val roundingCatParams = RoundingParams.fromCornersRadius(5f)
                            var border: Int? = resources?.getColor(android.R.color.transparent)
                            if (border != null) {
                                roundingCatParams.setBorder(border!!, 2.0f)
                            }
                            roundingCatParams.roundAsCircle = true
                            catDraweeView?.hierarchy?.roundingParams = roundingCatParams
                            catDraweeView?.setImageURI(Uri.parse("android.resource://" + packageName + "/" + R.drawable.cat_news))

                        }

                        "Music" -> {

                            val roundingCatParams = RoundingParams.fromCornersRadius(5f)
                            var border: Int? = resources?.getColor(android.R.color.transparent)
                            if (border != null) {
                                roundingCatParams.setBorder(border!!, 2.0f)
                            }
                            roundingCatParams.roundAsCircle = true
                            catDraweeView?.hierarchy?.roundingParams = roundingCatParams
                            catDraweeView?.setImageURI(Uri.parse("android.resource://" + packageName + "/" + R.drawable.cat_music))

                        }

                        "Fashion" -> {

                            val roundingCatParams = RoundingParams.fromCornersRadius(5f)
                            var border: Int? = resources?.getColor(android.R.color.transparent)
                            if (border != null) {
                                roundingCatParams.setBorder(border!!, 2.0f)
                            }
                            roundingCatParams.roundAsCircle = true
                            catDraweeView?.hierarchy?.roundingParams = roundingCatParams
                            catDraweeView?.setImageURI(Uri.parse("android.resource://" + packageName + "/" + R.drawable.cat_fashion))

                        }

                        "Politics" -> {

                            val roundingCatParams = RoundingParams.fromCornersRadius(5f)
                            var border: Int? = resources?.getColor(android.R.color.transparent)
                            if (border != null) {
                                roundingCatParams.setBorder(border!!, 2.0f)
                            }
                            roundingCatParams.roundAsCircle = true
                            catDraweeView?.hierarchy?.roundingParams = roundingCatParams
                            catDraweeView?.setImageURI(Uri.parse("android.resource://" + packageName + "/" + R.drawable.cat_politics))

                        }

                        "Finance" -> {

                            val roundingCatParams = RoundingParams.fromCornersRadius(5f)
                            var border: Int? = resources?.getColor(android.R.color.transparent)
                            if (border != null) {
                                roundingCatParams.setBorder(border!!, 2.0f)
                            }
                            roundingCatParams.roundAsCircle = true
                            catDraweeView?.hierarchy?.roundingParams = roundingCatParams
                            catDraweeView?.setImageURI(Uri.parse("android.resource://" + packageName + "/" + R.drawable.cat_finance))

                        }

                        "Entertainment" -> {

                            val roundingCatParams = RoundingParams.fromCornersRadius(5f)
                            var border: Int? = resources?.getColor(android.R.color.transparent)
                            if (border != null) {
                                roundingCatParams.setBorder(border!!, 2.0f)
                            }
                            roundingCatParams.roundAsCircle = true
                            catDraweeView?.hierarchy?.roundingParams = roundingCatParams
                            catDraweeView?.setImageURI(Uri.parse("android.resource://" + packageName + "/" + R.drawable.cat_entertainment))

                        }

                        "Education" -> {

                            val roundingCatParams = RoundingParams.fromCornersRadius(5f)
                            var border: Int? = resources?.getColor(android.R.color.transparent)
                            if (border != null) {
                                roundingCatParams.setBorder(border!!, 2.0f)
                            }
                            roundingCatParams.roundAsCircle = true
                            catDraweeView?.hierarchy?.roundingParams = roundingCatParams
                            catDraweeView?.setImageURI(Uri.parse("android.resource://" + packageName + "/" + R.drawable.cat_education))

                        }
                    }
                }
            }


            // Tapping the balloon opens LeaksDetailsActivity. dismiss then fires the dismiss
            // listener, which calls finish and the exit transition before the explicit calls that
            // follow here.
            relativeLayout.setOnClickListener {
                startActivity(Intent(this@PreviewPostActivity, LeaksDetailsActivity::class.java))
                dialog.dismiss()
                finish()
                overridePendingTransitionExit()
            }

            // The dialog is shown only after every view and listener on it has been set.
            dialog.show()

        } catch (e: InterruptedException) {
            e.printStackTrace()
        } catch (e: ExecutionException) {
            e.printStackTrace()
        } catch (e: NumberFormatException) {
            e.printStackTrace()
        }


        // Installed after the try block. Tapping any marker reapplies the density-based camera
        // offset to that marker and shows its info window, and returning true keeps the map's own
        // centering from running.
        mGoogleMap?.setOnMarkerClickListener(object : GoogleMap.OnMarkerClickListener {
            override fun onMarkerClick(marker: Marker): Boolean {

                //get height
                val metrics = DisplayMetrics()
                windowManager?.defaultDisplay?.getMetrics(metrics)
                val resolutionHeight = metrics.densityDpi
                var h = 300
                h = when (resolutionHeight) {
                    120 -> 180
                    160 -> 200
                    240 -> 250
                    else -> 300
                }
                val xOffset = 0
                val yOffset = h

                val updatePoint = mGoogleMap!!.projection
                val newPoint = updatePoint.toScreenLocation(marker.position)
                newPoint.x += xOffset
                newPoint.y -= yOffset

                val position = updatePoint.fromScreenLocation(newPoint)
                val cameraUpdate = CameraUpdateFactory.newLatLng(position)
                mGoogleMap?.moveCamera(cameraUpdate)
                marker.showInfoWindow()
                return true
            }
        })


        // Any tap on the map outside a marker closes the preview.
        mGoogleMap?.setOnMapClickListener(object : GoogleMap.OnMapClickListener {
            override fun onMapClick(arg0: LatLng) {
                finish()
                overridePendingTransitionExit()
            }
        })

        // Tapping the info window closes the preview as well.
        mGoogleMap?.setOnInfoWindowClickListener(object : GoogleMap.OnInfoWindowClickListener {
            override fun onInfoWindowClick(marker: Marker) {
                finish()
                overridePendingTransitionExit()
            }
        })
    }

    /**
     * Inflates view_custom_marker, lays it out at 1 by 1 pixel whatever its measured size, and
     * draws it into a 1 by 1 pixel ARGB_8888 bitmap.
     */
    private fun getMarkerBitmapFromView(bitmap: Bitmap): Bitmap {

        val customMarkerView = (this.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.view_custom_marker, null)
        customMarkerView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        customMarkerView.layout(0, 0, 1, 1)
        customMarkerView.buildDrawingCache()
        val returnedBitmap = Bitmap.createBitmap(1,
                1, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(returnedBitmap)
        canvas.drawColor(Color.WHITE, PorterDuff.Mode.SRC_IN)
        val drawable = customMarkerView.background
        drawable?.draw(canvas)
        customMarkerView.draw(canvas)
        return returnedBitmap
    }

    /**
     * Turns a bitmap into a marker icon by rendering the map_marker layout offscreen, with the
     * bitmap placed in its CircleImageView. Measuring with UNSPECIFIED lets the view take its
     * natural size, and layout applies that size. The output bitmap is created at the same width
     * and height, so nothing is clipped.
     */
    private fun getMarker(bitmap: Bitmap): Bitmap {

        val customMarkerView = (this.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.map_marker, null)
        val markerImageView = customMarkerView.findViewById(R.id.catImageView) as CircleImageView
        markerImageView.setImageBitmap(bitmap)
        customMarkerView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        customMarkerView.layout(0, 0, customMarkerView.measuredWidth, customMarkerView.measuredHeight)
        customMarkerView.buildDrawingCache()
        val returnedBitmap = Bitmap.createBitmap(customMarkerView.measuredWidth, customMarkerView.measuredHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(returnedBitmap)
        // A freshly created bitmap starts fully transparent, and SRC_IN keeps the source only
        // where the destination has alpha, so this call leaves the pixels transparent.
        canvas.drawColor(Color.WHITE, PorterDuff.Mode.SRC_IN)
        val drawable = customMarkerView.background
        // The background drawable is painted first. view.draw then paints the view's own
        // background again, followed by its children, including the circular image.
        drawable?.draw(canvas)
        customMarkerView.draw(canvas)
        return returnedBitmap
    }

    /**
     * Synchronized on the activity. It builds a client that reports to this activity's onConnected
     * and onConnectionFailed, then connects at once, so onConnected arrives later. Each call
     * creates and connects a new client and replaces the field.
     */
    @Synchronized
    protected fun buildGoogleApiClient() {
        mGoogleApiClient = GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API).build()
        if (mGoogleApiClient != null) {
            mGoogleApiClient!!.connect()
        }
    }

    /**
     * Runs once the client connects. It only configures the request and starts fused updates,
     * which are then delivered to mLocationCallback.
     */
    override fun onConnected(bundle: Bundle?) {

        mLocationRequest = LocationRequest()
        if (mLocationRequest != null) {
            // 1000 * 120 = 120000 ms, so updates come at most every two minutes. Setting the
            // fastest interval equal to the interval keeps fixes requested by other apps from
            // arriving more often.
            mLocationRequest!!.interval = 1000 * 120.toLong()
            mLocationRequest!!.fastestInterval = 1000 * 120.toLong()
            mLocationRequest!!.priority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY
            // requestLocationUpdates throws SecurityException without location permission, so
            // nothing is requested when the permission is missing.
            if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                if (mFusedLocationClient != null) {
                    // Looper.myLooper() delivers the results on the looper of the thread that runs
                    // onConnected.
                    mFusedLocationClient!!.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.myLooper())
                }
            }
        }
    }

    /**
     * Asks for ACCESS_FINE_LOCATION under request code 99. When the system reports that a
     * rationale should be shown, which happens after an earlier denial, an explanation dialog
     * comes first and its OK button makes the request. The answer arrives in
     * onRequestPermissionsResult.
     */
    private fun checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.ACCESS_FINE_LOCATION)) {
                AlertDialog.Builder(this)
                        .setTitle("Location Permission Needed")
                        .setMessage("This app needs the Location permission, please accept to use location functionality")
                        .setPositiveButton("OK") { dialogInterface, i ->
                            //Prompt the user once explanation has been shown
                            ActivityCompat.requestPermissions(this@PreviewPostActivity,
                                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                                    MY_PERMISSIONS_REQUEST_LOCATION)
                        }
                        .create()
                        .show()


            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                        MY_PERMISSIONS_REQUEST_LOCATION)
            }
        }
    }

    /**
     * A suspended connection triggers no action here. Fused updates that were already requested
     * are left as they are.
     */
    override fun onConnectionSuspended(i: Int) {

    }

    /**
     * A failed connection is not reported or retried here. In that case onConnected never runs, so
     * no fused updates are requested.
     */
    override fun onConnectionFailed(connectionResult: ConnectionResult) {

    }

    /**
     * Only request code 99 is handled. An empty grantResults means the request was interrupted,
     * and it falls into the denied branch with a toast. On a grant, the client is built only if
     * none exists yet.
     */
    public override fun onRequestPermissionsResult(requestCode: Int,
                                                   permissions: Array<String>,
                                                   grantResults: IntArray) {
        when (requestCode) {
            MY_PERMISSIONS_REQUEST_LOCATION -> {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.size > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // permission was granted
                    if (ContextCompat.checkSelfPermission(this,
                                    Manifest.permission.ACCESS_FINE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED) {

                        if (mGoogleApiClient == null) {
                            buildGoogleApiClient()
                        }
                        mGoogleMap?.setMyLocationEnabled(false)
                    }

                } else {

                    // permission denied
                    Toast.makeText(this, "permission denied", Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    override fun onRestart() {
        super.onRestart()
    }

    /**
     * Re-arms mapFlag and checks GPS every time the activity comes to the foreground, opening
     * GpsOnOff if the GPS provider is off. Any exception from the check is swallowed, and the
     * screen stays as it is.
     */
    override fun onResume() {
        super.onResume()
        mapFlag = true

        //register gps receiver
        registerReceiverGPS()
        try {
            val manager = this.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                val intent = Intent(this, GpsOnOff::class.java)
                startActivity(intent)
            }
        } catch (ex: Exception) {
        }

    }

    /**
     * yourReceiver is set to null after it is unregistered, so a later onStop does not try to
     * unregister it a second time.
     */
    override fun onStop() {
        super.onStop()
        if (yourReceiver != null) {
            unregisterReceiver(yourReceiver)
            yourReceiver = null
        }
    }

    /**
     * Moves the camera to mLatLng at zoom 14 only on the first call after onResume, because
     * mapFlag is cleared right after the move.
     */
    override fun onLocationChanged(p0: Location?) {
        if (mapFlag) {
            if (mGoogleMap != null) {
                mGoogleMap!!.moveCamera(CameraUpdateFactory.newLatLngZoom(mLatLng, 14f))
            }
            mapFlag = false
        }
    }

    /**
     * unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
     * which is why the call is wrapped in try/catch.
     */
    override fun onDestroy() {
        try {
            if (gpsReceiver != null) {
                unregisterReceiver(gpsReceiver)
            }
        } catch (ex: Exception) {
        }

        super.onDestroy()
        // Runs last. initView already copied the post values into fields, so erasing the stored
        // copy does not change what this screen showed.
        SharedPreferenceHelper.erasePostFile(this)
    }

    companion object {

        /**
         * Request code passed to requestPermissions in checkLocationPermission and matched in
         * onRequestPermissionsResult.
         */
        val MY_PERMISSIONS_REQUEST_LOCATION = 99
    }
}
