/*
 * Lets the user choose a spot on a map within 1000 metres of the device's current location and
 * submit a prepared post there. initView reads the post draft from shared preferences, wires the
 * back and submit controls, starts the async map load and fills the category strip from cached
 * JSON. Once the map is ready and location permission is held, a GoogleApiClient connects and
 * onConnected starts fused location updates into mLocationCallback, which records the device
 * position in latLng and mLatLng. The camera-change listener compares each camera target with
 * latLng and keeps latValue and lngValue only while the target is inside the range. Submit needs
 * both values and sends the post through the normal or hub endpoint according to leakType, then
 * opens the upload service or the preview screen.
 */
package com.pritefen.leakit

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.preference.PreferenceManager
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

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
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.SphericalUtil
import com.google.maps.android.clustering.ClusterManager
import com.pritefen.leakit.Activity.BaseActivity
import com.pritefen.leakit.Activity.PostActivity
import com.pritefen.leakit.Adapter.HLVAdapter
import com.pritefen.leakit.Constants.Constant
import com.pritefen.leakit.Helper.GpsOnOff
import com.pritefen.leakit.Helper.RetrofitError
import com.pritefen.leakit.Helper.RetrofitUtil
import com.pritefen.leakit.Helper.SharedPreferenceHelper
import com.pritefen.leakit.Model.Category
import com.pritefen.leakit.Model.MyItem
import com.pritefen.leakit.Service.UploadService

import java.util.ArrayList

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The activity serves as its own map-ready callback, GoogleApiClient connection and failure
 * listener, and location listener; the suppression covers deprecated APIs used below, such as
 * android.preference.PreferenceManager and the map's OnCameraChangeListener.
 */
@Suppress("DEPRECATION")
class PostMapActivity : BaseActivity(),OnMapReadyCallback,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener {
    private val TAG= "PostMapActivity"

    internal var mCurrLocationMarker: Marker? = null
    internal var mapFrag: SupportMapFragment?= null
    internal var mLocationRequest: LocationRequest? = null
    internal var mGoogleApiClient: GoogleApiClient? = null
    internal var mLastLocation: Location? = null
    internal var mFusedLocationClient: FusedLocationProviderClient? = null
    internal var mGoogleMap: GoogleMap? = null
    /**
     * Device position from the most recent location fix; the camera animates back to it when the
     * user pans out of range.
     */
    private var mLatLng: LatLng? = null
    /**
     * Chosen post latitude, set together with lngValue; both are non-null only while the camera
     * target is less than 1000 m from latLng, and the submit handler refuses to post otherwise.
     */
    private var latValue: Double? = null
    private var lngValue: Double? = null
    /**
     * Set to true in onResume and cleared by onLocationChanged, so that method recentres the
     * camera only once after each resume.
     */
    internal var mapFlag = true
    /**
     * Media paths from the draft; whether they are empty decides the post type code and whether
     * UploadService is started after a successful post.
     */
    private var postImageFile = ""
    private var postVideoFile = ""
    /**
     * Id of the created post, taken from the "_id" of the server's "leak" object and written to
     * preferences.
     */
    private var id_2: String?=null
    private var categoryList: ArrayList<Category>?=null
    /**
     * Device position used as the centre of the 1000 m range; it stays null until the first fix
     * arrives.
     */
    private var latLng: LatLng? = null
    /**
     * "N" sends through sendPostLeak and "H" through sendPostLeakHub; hubRole and hubId are only
     * sent on the hub path.
     */
    private var leakType=""
    private var hubRole=""
    private var hubId=""

    companion object {
        /**
         * Request code passed to requestPermissions and matched in onRequestPermissionsResult; the
         * private setter lets other classes read it but not change it.
         */
        var MY_PERMISSIONS_REQUEST_LOCATION = 99
            private set
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_post_map)
        initView()

    }

    /**
     * Runs once from onCreate. It loads the draft and wiring state that the submit handler closes
     * over, so the values it reads stay fixed for this instance of the activity.
     */
    private fun initView() {
        leakType = SharedPreferenceHelper.getStringFromSharedPrefernce(this,
                Constant.SHARE_LEAK_TYPE, Constant.LEAK_TYPE)
        hubRole = SharedPreferenceHelper.getStringFromSharedPrefernce(this,
                Constant.SHARE_LEAK_TYPE, Constant.HUB_ROLE)
        hubId = SharedPreferenceHelper.getStringFromSharedPrefernce(this,
                Constant.SHARE_HUB_DETAILS_DATA, Constant.HUB_ID)
        // Registered here and unregistered in onDestroy, so the receiver stays active for the
        // whole life of the activity, including while it is in the background.
        registerReceiver(gpsReceiver, IntentFilter("android.location.PROVIDERS_CHANGED"))
        val backImageView: ImageView= findViewById(R.id.backImageView)
        // Both back controls do the same thing as onBackPressed: start PostActivity with the exit
        // transition and finish this screen.
        backImageView.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                val intent=Intent(this@PostMapActivity, PostActivity::class.java)
                overridePendingTransitionExit()
                startActivity(intent)
                finish()
            }
        })
        val backTextView: TextView= findViewById(R.id.backTextView)
        backTextView.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                val intent=Intent(this@PostMapActivity, PostActivity::class.java)
                overridePendingTransitionExit()
                startActivity(intent)
                finish()
            }
        })

        // The fused client is created before the map so that onConnected can use it; getMapAsync
        // later calls onMapReady, which starts the permission and client setup.
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this as Activity)
        mapFrag = supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        mapFrag?.getMapAsync(this as OnMapReadyCallback)
        // Fills the category strip from the cached list only; no network request is made here.
        getAllCategory()
        val hlvRecycleView = findViewById<View>(R.id.hlvRecycleView) as RecyclerView
        hlvRecycleView.setHasFixedSize(true)
        hlvRecycleView.layoutManager =
                LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        // Tags are stored as a count under "size" plus entries "val0" to "val{size-1}". With size
        // 2, "val0" and "val1" are read; with size 0 the list stays empty; a missing entry becomes
        // "value".
        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        var size = prefs.getInt("size", 0)
        val myAList = ArrayList<String>()
        for (i in 0 until size) {
            myAList.add(prefs.getString("val" + i, "value"))
        }
        // Title, details and time come from the SHARE_LAT_LNG preference file, and the media paths
        // come from SHARE_IMG_VIDEO.
        val postTitle = SharedPreferenceHelper.getStringFromSharedPrefernce(this,
                Constant.SHARE_LAT_LNG, Constant.POST_TITLE)
        val postDescription = SharedPreferenceHelper.getStringFromSharedPrefernce(this,
                Constant.SHARE_LAT_LNG, Constant.POST_DETAILS)
        val postTime = SharedPreferenceHelper.getStringFromSharedPrefernce(this,
                Constant.SHARE_LAT_LNG, Constant.POST_TIME)
        val postVideoFile = SharedPreferenceHelper.getStringFromSharedPrefernce(this,
                Constant.SHARE_IMG_VIDEO, Constant.VIDEO)
        val postImageFile = SharedPreferenceHelper.getStringFromSharedPrefernce(this,
                Constant.SHARE_IMG_VIDEO, Constant.IMG)
        // The local names shadow the fields, so the paths are copied into the fields here for the
        // response callbacks, which read the fields.
        this.postImageFile = postImageFile
        this.postVideoFile = postVideoFile

        val submitLinearLayout = findViewById<View>(R.id.submitLinearLayout) as LinearLayout
        submitLinearLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Null values mean there has been no fix yet or the camera is out of range, so the
                // post is blocked and a toast is shown.
                if (latValue != null && lngValue != null) {
                    showProgressDialog()
                    val postType: String
                    val postImageFile = this@PostMapActivity.postImageFile
                    val postVideoFile = this@PostMapActivity.postVideoFile
                    // Type code from the two paths. For example, an image path with an empty video
                    // path gives "I"; two empty paths give "N".
                    postType = if (postImageFile.isNotEmpty() && postVideoFile.isNotEmpty()) {
                        //Both Image & video
                        "B"
                    } else if (postImageFile.isNotEmpty()) {
                        //Image Only
                        "I"
                    } else if (postVideoFile.isNotEmpty()) {
                        "V"
                    } else {
                        //None(Ony Title&Desc)
                        "N"
                    }
                    // Constant.SEL_CATEGORY_ID is a shared static set elsewhere; when it is null,
                    // a fixed category id is sent instead.
                    val categoryId=Constant.SEL_CATEGORY_ID

                    if (leakType=="N"){
                        sendPostLeak(accessToken(),postDescription,postTitle,myAList,categoryId?:"5ae319fde68aefa529df740f",
                                latValue,lngValue,postTime,postType,leakType)
                    }
                    else if (leakType=="H"){
                        sendPostLeakHub(accessToken(),postDescription,postTitle,myAList,categoryId?:"5ae319fde68aefa529df740f",
                                latValue,lngValue,postTime,postType,leakType,hubRole,hubId)
                    }
                } else {
                    Toast.makeText(this@PostMapActivity, "Sorry! Invalid location.", Toast.LENGTH_LONG).show()
                }
            }
        })

    }

    /**
     * Posts asynchronously through Retrofit, so the callbacks run after this method returns, on
     * the main thread by default on Android. On "success" it saves the new post id and the
     * coordinates, starts UploadService when any media path is set, and always opens
     * PreviewPostActivity before finishing. On "fail" it shows each server error. A parse
     * exception is only printed, so that case does not clear the progress dialog.
     */
    fun sendPostLeak(accessToken: String,title: String,details: String,tags: ArrayList<String>,category: String,lat: Double?,lng: Double?,postTime: String,leakFilesStatus: String,leakType: String) {
        RetrofitUtil.retrofit(Constant.BASE_URL).SendPostLeak(accessToken,title,details,tags,category,lat,lng,postTime,leakFilesStatus,leakType,"A").enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                // A non-2xx response hides the progress dialog and shows the server's message.
                if (!response.isSuccessful()) {
                    hideProgressDialog()
                    Toast.makeText(this@PostMapActivity, response.message(), Toast.LENGTH_SHORT).show()
                    return
                }
                if (response.isSuccessful()) {
                    try {
                        // An OkHttp response body can be read only once, so it is read into a
                        // string before it is logged and parsed.
                        val data = response.body()!!.string()
                        Log.e("Response", data)
                        val jsonObj_ = JSONObject(data)
                        val status = jsonObj_.optString("status")
                        if (status == "success") {
                            val postJsonObj = jsonObj_.optJSONObject("leak")
                            // The id is written under two keys in two preference files. The
                            // coordinates are stored as strings; the submit guard ensures they are
                            // non-null here.
                            id_2 = postJsonObj.optString("_id")
                            SharedPreferenceHelper.addStringInSharedPreference(this@PostMapActivity,
                                    Constant.SHARE_LEAKS_POST_ID,Constant.POST_ID,id_2)
                            SharedPreferenceHelper.addStringInSharedPreference(this@PostMapActivity,
                                    Constant.SHARE_IMG_VIDEO,Constant.LEAKS_POST_ID,id_2!!)
                            SharedPreferenceHelper.addStringInSharedPreference(this@PostMapActivity,
                                    Constant.SHARE_LAT_LNG,Constant.POST_LAT,lat?.toString())
                            SharedPreferenceHelper.addStringInSharedPreference(this@PostMapActivity,
                                    Constant.SHARE_LAT_LNG,Constant.POST_LNG,lng?.toString())
                            hideProgressDialog()
                            // On this endpoint the preview opens whether or not an upload was
                            // started.
                            if (postImageFile.isNotEmpty() || postVideoFile.isNotEmpty()) {
                                val intent = Intent(this@PostMapActivity, UploadService::class.java)
                                startService(intent)
                            }
                            startActivity(Intent(this@PostMapActivity, PreviewPostActivity::class.java))
                            finish()
                        } else if (status == "fail") {
                            try {
                                //Show Errors
                                hideProgressDialog()
                                // The "errors" array holds objects with a "msg" field, and each
                                // message gets its own long toast in order.
                                val arr = jsonObj_.optJSONArray("errors")
                                for (i in 0 until arr.length()) {
                                    val obj = arr.optJSONObject(i)
                                    val errMsg = obj.optString("msg")
                                    Toast.makeText(this@PostMapActivity, errMsg, Toast.LENGTH_LONG).show()
                                }
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            }
                        }
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                t.printStackTrace()
                val err_msg=RetrofitError.showErrorMessage(t)
                hideProgressDialog()
                Toast.makeText(this@PostMapActivity, err_msg.toString(), Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Does the same as sendPostLeak, but also sends hubRole and hubId. On success it either starts
     * UploadService (when media exists) or opens the preview, never both, and it clears
     * Constant.VIDEO_URI before finishing.
     */
    fun sendPostLeakHub(accessToken: String,title: String,details: String,tags: ArrayList<String>,category: String,lat: Double?,lng: Double?,postTime: String,leakFilesStatus: String,leakType: String,hubRole: String,hubId: String) {
        RetrofitUtil.retrofit(Constant.BASE_URL).SendPostLeakHub(accessToken,title,details,tags,category,lat,lng,postTime,leakFilesStatus,leakType,hubRole,hubId,"A").enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                if (response.isSuccessful()) {
                    try {
                        val data = response.body()!!.string()
                        Log.e("Response", data)
                        val jsonObj_ = JSONObject(data)
                        val status = jsonObj_.optString("status")
                        if (status == "success") {
                            val postJsonObj = jsonObj_.optJSONObject("leak")
                            id_2 = postJsonObj.optString("_id")
                            SharedPreferenceHelper.addStringInSharedPreference(this@PostMapActivity,
                                    Constant.SHARE_LEAKS_POST_ID,Constant.POST_ID,id_2)
                            SharedPreferenceHelper.addStringInSharedPreference(this@PostMapActivity,
                                    Constant.SHARE_IMG_VIDEO,Constant.LEAKS_POST_ID,id_2!!)
                            SharedPreferenceHelper.addStringInSharedPreference(this@PostMapActivity,
                                    Constant.SHARE_LAT_LNG,Constant.POST_LAT,lat?.toString())
                            SharedPreferenceHelper.addStringInSharedPreference(this@PostMapActivity,
                                    Constant.SHARE_LAT_LNG,Constant.POST_LNG,lng?.toString())
                            hideProgressDialog()
                            if (postImageFile.isNotEmpty() || postVideoFile.isNotEmpty()) {
                                val intent = Intent(this@PostMapActivity, UploadService::class.java)
                                startService(intent)
                            } else {
                                startActivity(Intent(this@PostMapActivity, PreviewPostActivity::class.java))
                            }
                            // Clears the shared static video URI so a later post does not pick up
                            // this one's video.
                            Constant.VIDEO_URI=null
                            finish()

                        } else if (status == "fail") {
                            try {
                                //Show Errors
                                hideProgressDialog()
                                val arr = jsonObj_.optJSONArray("errors")
                                for (i in 0 until arr.length()) {
                                    val obj = arr.optJSONObject(i)
                                    val errMsg = obj.optString("msg")
                                    Toast.makeText(this@PostMapActivity, errMsg, Toast.LENGTH_LONG).show()
                                }
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            }
                        }
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                } else {
                    // Non-2xx responses hide the dialog and show the HTTP status message; the body
                    // is not parsed.
                    hideProgressDialog()
                    Toast.makeText(this@PostMapActivity, response.message(), Toast.LENGTH_SHORT).show()
                }
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                t.printStackTrace()
                val err_msg=RetrofitError.showErrorMessage(t)
                hideProgressDialog()
                Toast.makeText(this@PostMapActivity, err_msg.toString(), Toast.LENGTH_SHORT).show()
            }
        })
    }


    /**
     * Parses the category JSON cached in preferences under SHARE_CATEGORY_LIST. Each entry's image
     * URLs are the "image_link" prefix joined to its file names, so prefix "p/" and image_name
     * "a.png" give "p/a.png". The adapter is set only when at least one category was parsed. An
     * empty or invalid cached string throws JSONException, which is caught, so the strip stays
     * empty.
     */
    fun getAllCategory() {
        try {
            val categoryStr = SharedPreferenceHelper.getStringFromSharedPrefernce(this,
                    Constant.SHARE_CATEGORY_LIST, Constant.CAT)
            Log.e("Response", categoryStr)
            val jsonObj_ = JSONObject(categoryStr)
            categoryList = ArrayList()
            val status = jsonObj_.optString("status")

            if (status == "success") {
                val imageUrl = jsonObj_.optString("image_link")
                val arr = jsonObj_.optJSONArray("cat")
                for (i in 0 until arr.length()) {
                    // getJSONObject throws if an element is not an object, and the catch at the
                    // end then drops the whole list before the adapter is set.
                    val jsonObj = arr.getJSONObject(i)
                    val id = jsonObj.optString("_id")
                    val name = jsonObj.optString("name")
                    val imageName = jsonObj.optString("image_name")
                    val whiteImageName = jsonObj.optString("white_image_name")
                    categoryList!!.add(Category(id,name,imageUrl + imageName,imageUrl + whiteImageName))

                }
                if(categoryList !=null) {
                    if ((categoryList as java.util.ArrayList<Category>?)!!.size > 0) {
                        val hlvAdapter = HLVAdapter(this,categoryList,"")
                        val list = findViewById<View>(R.id.hlvRecycleView) as RecyclerView
                        list.adapter = hlvAdapter
                    }
                }
            } else if (status == "fail") {
                try {
                    //Show Errors
                    hideProgressDialog()
                    val arr = jsonObj_.optJSONArray("errors")
                    for (i in 0 until arr.length()) {
                        val obj = arr.optJSONObject(i)
                        val errMsg = obj.optString("msg")
                        Toast.makeText(this@PostMapActivity, errMsg, Toast.LENGTH_LONG).show()
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * super is not called; back always navigates explicitly to PostActivity and finishes, instead
     * of relying on the back stack.
     */
    override fun onBackPressed() {
        val intent=Intent(this@PostMapActivity, PostActivity::class.java)
        overridePendingTransitionExit()
        startActivity(intent)
        finish()
    }


    override fun onPause() {
        super.onPause()
        // Stops location updates while the activity is not visible; onResume starts them again
        // once the API client is connected.
        mFusedLocationClient?.removeLocationUpdates(mLocationCallback)
        registerReceiverGPS()
    }

    /**
     * On API 23 and later the client is built only after fine location is granted; otherwise
     * permission is requested and onRequestPermissionsResult builds the client. The built-in
     * my-location layer stays off because mLocationCallback draws its own view of the position.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        mGoogleMap = googleMap
        if (mGoogleMap != null) {
            mGoogleMap!!.mapType = GoogleMap.MAP_TYPE_NORMAL
            //Initialize Google Play Services
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    buildGoogleApiClient()
                    mGoogleMap!!.isMyLocationEnabled = false
                } else {
                    checkLocationPermission()
                }
            } else {
                buildGoogleApiClient()
                mGoogleMap!!.isMyLocationEnabled = false
            }
        }
        if (mGoogleMap != null) {
            // Runs the range check each time the camera moves. With a fix at A, a target 400 m
            // away sets latValue and lngValue; a target 1200 m away shows the out-of-range toast,
            // animates back to mLatLng at zoom 14 and clears both values. Before the first fix
            // latLng is null, so distanceBetween returns null, the !! throws, and the catch leaves
            // the values as they were.
            mGoogleMap!!.setOnCameraChangeListener(object : GoogleMap.OnCameraChangeListener {
                override fun onCameraChange(position: CameraPosition) {
                    Log.d("Camera postion change", "$position")
                    mCenterLatLong = position.target
                    try{
                        val mLocation = Location("")
                        mLocation.latitude = position.target.latitude
                        mLocation.longitude = position.target.longitude
                        (findViewById<View>(R.id.locationMarkerTextView) as TextView).text = "Lat : ${position.target.latitude}," + "Long : ${position.target.longitude}"
                        val finalMeter = distanceBetween(latLng, LatLng(position.target.latitude, position.target.longitude))
                        // toInt truncates toward zero, so 999.9 m counts as 999 and is accepted,
                        // while 1000.0 m is rejected.
                        if (finalMeter!!.toInt() < 1000) {
                            latValue = position.target.latitude
                            lngValue = position.target.longitude
                        } else {
                            Toast.makeText(this@PostMapActivity, getString(R.string.outOfRangeStr), Toast.LENGTH_SHORT).show()
                            // On API 23 and later the camera returns only when both location
                            // permissions are granted; the values are cleared either way.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                                        checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                                    if (mLatLng != null && mGoogleMap != null) {
                                        val update = CameraUpdateFactory.newLatLngZoom(mLatLng!!, 14f)
                                        mGoogleMap!!.animateCamera(update)
                                    }

                                }
                            } else {
                                if (mLatLng != null && mGoogleMap != null) {
                                    val update = CameraUpdateFactory.newLatLngZoom(mLatLng!!, 14f)
                                    mGoogleMap!!.animateCamera(update)
                                }
                            }
                            latValue = null
                            lngValue = null
                        }
                    }catch (e: java.lang.Exception){
                        e.printStackTrace()
                    }
                }
            })
        }
    }
    /**
     * Builds the client with the location API and this activity as both callbacks, then connects.
     * onConnected or onConnectionFailed reports the result later; synchronized locks on the
     * activity instance.
     */
    @Synchronized
    protected fun buildGoogleApiClient() {
        mGoogleApiClient = GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build()
        mGoogleApiClient!!.connect()
    }

    private var mCenterLatLong: LatLng? = null
    /**
     * Asks for a fix every 120 s at balanced accuracy, delivered on the calling thread's looper.
     * mLocationRequest is kept so onResume can re-register the same request after onPause removed
     * it.
     */
    override fun onConnected(bundle: Bundle?) {
        mLocationRequest = LocationRequest()
        mLocationRequest!!.interval = 120000
        mLocationRequest!!.fastestInterval = 120000
        mLocationRequest!!.priority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mFusedLocationClient?.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.myLooper())
        }
    }

    /**
     * For each fix it records latLng and mLatLng, moves the camera there at zoom 14 and draws a
     * 1000 m circle that matches the range checked in the camera listener. The camera move
     * triggers that listener with a distance of 0, so the chosen post location becomes the fix
     * itself until the user pans.
     */
    internal var mLocationCallback: LocationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult?) {
            if (mGoogleMap != null) {
                for (location in locationResult!!.locations) {
                    Log.i("MapsActivity", "Location: " + location.latitude + " " + location.longitude)
                    mLastLocation = location
                    mCurrLocationMarker?.remove()
                    latLng = LatLng(location.latitude, location.longitude)
                    //Current location marker options
                    val markerOptions = MarkerOptions()
                    markerOptions.position(latLng!!)
                    markerOptions.title("Current Position")
                    markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_MAGENTA))
                    mLatLng = LatLng(location.latitude,location.longitude)
                    mGoogleMap!!.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng!!, 14f))

                    val circle = mGoogleMap!!.addCircle(CircleOptions().center(latLng!!)
                            .radius(1000.0)
                            .strokeWidth(2f)
                            .strokeColor(R.color.colorAccent)
                            .fillColor(R.color.colorMapTrans))
                }
            }
        }
    }
    //Requests the location permission if it is not granted yet
    private fun checkLocationPermission() {
        // Shows an explanation dialog first when the system reports one is due. Either path
        // requests the same permission with MY_PERMISSIONS_REQUEST_LOCATION, and the answer
        // arrives in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.ACCESS_FINE_LOCATION)) {
                // Show an explanation to the user asynchronously
                AlertDialog.Builder(this)
                        .setTitle("Location Permission Needed")
                        .setMessage("This app needs the Location permission, please accept to use location functionality")
                        .setPositiveButton("OK", object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface?, which: Int) {
                                //Prompt the user once explanation has been shown
                                ActivityCompat.requestPermissions(this@PostMapActivity,
                                        arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                                        MY_PERMISSIONS_REQUEST_LOCATION)
                            }
                        })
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
     * On a grant the client is built only if it does not exist yet, which avoids a second client
     * and duplicate connection. Empty grantResults means the request was cancelled, which is
     * treated like a denial.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            MY_PERMISSIONS_REQUEST_LOCATION -> {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        if (mGoogleApiClient == null) {
                            buildGoogleApiClient()
                        }
                        if (mGoogleMap != null) {
                            mGoogleMap!!.isMyLocationEnabled = false
                        }
                    }
                } else {
                    Toast.makeText(this, "permission denied", Toast.LENGTH_LONG).show()
                }
                return
            }
        }
    }
    /**
     * Finds the central angle between two points with the spherical law of cosines, converts it to
     * degrees and scales it by 60 * 1.1515. Two points on one meridian one degree of latitude
     * apart give an angle of 1 and a result of 69.09.
     */
    private fun distance(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
        val theta = lon1 - lon2
        var dist = (Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2))
                + (Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2))
                * Math.cos(deg2rad(theta))))
        dist = Math.acos(dist)
        dist = rad2deg(dist)
        dist = dist * 60 * 1.1515
        return dist
    }

    /**
     * Null when either point is missing, otherwise the great-circle distance in metres from
     * SphericalUtil; the camera listener compares this result with 1000.
     */
    private fun distanceBetween(point1: LatLng?, point2: LatLng?): Double? {
        return if (point1 == null || point2 == null) {
            null
        } else SphericalUtil.computeDistanceBetween(point1, point2)
    }


    override fun onConnectionFailed(connectionResult: ConnectionResult) {

    }

    override fun onConnectionSuspended(cause: Int) {

    }

    override fun onRestart() {
        super.onRestart()
    }

    /**
     * Updates are re-requested only after onConnected has created mLocationRequest. On first start
     * the client is not built yet, so onConnected makes the first request instead and no request
     * is registered twice. When the GPS provider is off, the GpsOnOff screen opens, and any
     * exception from the check is ignored.
     */
    override fun onResume() {
        super.onResume()
        mapFlag = true
        registerReceiverGPS()
        if (mGoogleApiClient?.isConnected == true && mLocationRequest != null &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mFusedLocationClient?.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.myLooper())
        }
        try {
            val locationManager = this.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                val gpsIntent=Intent(this@PostMapActivity, GpsOnOff::class.java)
                startActivity(gpsIntent)
            }


        }catch (ex: Exception){}

    }

    /**
     * Recentres on mLatLng only on the first call after each onResume, because mapFlag is cleared
     * here.
     */
    override fun onLocationChanged(location: Location?) {
        if (mapFlag) {
            mGoogleMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(mLatLng, 14f))
            mapFlag = false
        }
    }

    /**
     * Listens for location provider changes and opens GpsOnOff whenever the GPS provider is
     * disabled, the same check onResume makes.
     */
    private val gpsReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Asks the user to turn GPS back on when the location providers change
            if (intent?.action == "android.location.PROVIDERS_CHANGED") {
                val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
                if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    startActivity(Intent(this@PostMapActivity, GpsOnOff::class.java))
                }
            }
        }
    }

    override fun onDestroy() {

        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so the call is wrapped and any failure is ignored.
        try {
            if (gpsReceiver != null) {
                unregisterReceiver(gpsReceiver)
            }
        }catch (e: Exception){}
        super.onDestroy()
    }

    override fun onStop() {
        super.onStop()
        // yourReceiver is set to null after it is unregistered, so a later onStop skips the
        // unregister instead of repeating it.
        if (yourReceiver != null) {
            unregisterReceiver(yourReceiver)
            yourReceiver =null
        }
    }


    /**
     * Centres the given map at a fixed point with zoom 10, creates a ClusterManager, fills it from
     * addItems and sends marker clicks to the manager so it can handle cluster taps.
     */
    private fun setUpClusterer(mMap: GoogleMap?) {
        if (mMap != null) {
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(22.579956,88.43795), 10f))
        }
        // Declare a variable for the cluster manager.
        val clusterManager: ClusterManager<MyItem> = ClusterManager<MyItem>(this, mMap)

        // Add the places to the ClusterManager.
        addItems(clusterManager)
        if (mMap != null) {
            mMap.setOnMarkerClickListener(clusterManager)
        }

    }

    /**
     * Adds ten items starting from a fixed point. Each step adds i/60 to both coordinates, so the
     * offsets build up: item k sits at k(k+1)/120 degrees from the start, which is 0 for the first
     * item and 0.75 for the last.
     */
    private fun addItems(mClusterManager: ClusterManager<MyItem>) {

        var lat = 22.579956
        var lng = 88.43795
        val length: Double = 60.toDouble();
        for (i in 0..9) {

            lat += (i / length)
            lng += (i / length)
            val position = MyItem(lat,lng)
            mClusterManager.addItem(position)

        }
    }
    /**
     * Converts degrees to radians for the trigonometry in distance; 180 becomes π.
     */
    private fun deg2rad(deg: Double): Double {
        return deg * Math.PI / 180.0
    }

    /**
     * Inverse of deg2rad; π becomes 180.
     */
    private fun rad2deg(rad: Double): Double {
        return rad * 180.0 / Math.PI
    }
}
