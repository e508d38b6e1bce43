package com.pritefen.leakit

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.location.GpsStatus
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.preference.PreferenceManager
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.AutoCompleteTextView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.SearchView
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.DrawableRes
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.github.siyamed.shapeimageview.RoundedImageView
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GooglePlayServicesUtil
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationListener
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterManager
import com.google.maps.android.clustering.view.DefaultClusterRenderer
import com.google.maps.android.ui.IconGenerator
import com.koushikdutta.ion.Ion
import com.pritefen.leakit.Activity.GlobalUserSearchActivity
import com.pritefen.leakit.Activity.HubDetailsActivity
import com.pritefen.leakit.Activity.HubPostActivity
import com.pritefen.leakit.Activity.InboxChatActivity
import com.pritefen.leakit.Activity.MapActivity
import com.pritefen.leakit.Activity.PostActivity
import com.pritefen.leakit.Adapter.CategoryAdapter
import com.pritefen.leakit.Adapter.ChooseCategoryAdapter
import com.pritefen.leakit.Adapter.HubLeakersAdapter
import com.pritefen.leakit.Adapter.HubLeaksAdapter
import com.pritefen.leakit.Adapter.ListViewAdapter
import com.pritefen.leakit.Constants.Constant
import com.pritefen.leakit.Fragment.AnchorsFragment
import com.pritefen.leakit.Fragment.FollowersFragment
import com.pritefen.leakit.Fragment.HubsFragment
import com.pritefen.leakit.Fragment.LeakersFragment
import com.pritefen.leakit.Fragment.LeaksFragment
import com.pritefen.leakit.Helper.ExpandOrCollapse
import com.pritefen.leakit.Helper.GpsOnOff
import com.pritefen.leakit.Helper.RetrofitError
import com.pritefen.leakit.Helper.RetrofitUtil
import com.pritefen.leakit.Helper.SharedPreferenceHelper
import com.pritefen.leakit.Helper.SocketApplication
import com.pritefen.leakit.Model.Category
import com.pritefen.leakit.Model.HubUsersModel
import com.pritefen.leakit.Model.LocationModel
import com.pritefen.leakit.Model.SearchModel
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelSlideListener
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState
import de.hdodenhof.circleimageview.CircleImageView
import io.socket.client.Socket
import io.socket.emitter.Emitter
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.ExecutionException
import kotlin.math.pow
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MapFragment : Fragment(),
    OnMapReadyCallback,
    GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener,
    LocationListener,
    UserClickCallbacks,
    SearchView.OnQueryTextListener,
    GoogleMap.OnMarkerDragListener {

    /**
     * Root view inflated in onCreateView. Inside this class `view` names this field and not
     * Fragment.getView(), which is why refreshFragment and the page listener can use it while
     * initView is still running; the search handlers call getView() or requireView() explicitly
     * instead.
     */
    private var view: View? = null

    /**
     * Host activity when it is a MapActivity. onAttach sets it only on a type match, while
     * initializeViews assigns it with a hard cast that throws ClassCastException under any other
     * host.
     */
    private var mapActivity: MapActivity? = null

    /**
     * Sliding panel that holds the tabs; onResume collapses it when it is expanded, unless
     * Constant.EDIT_LEAK_PULL_UP_FLAG asked for it to stay open.
     */
    private var mLayout: SlidingUpPanelLayout? = null

    /**
     * Tab strip bound to viewPager; refreshFragment resets its icons after the pager gets a new
     * adapter.
     */
    private var tabLayout: TabLayout? = null

    /**
     * Pager of the five list fragments, indexed 0 to 4 in the order setupViewPager adds them
     * (Leaks, Leakers, Followers, Hubs, Anchors).
     */
    private var viewPager: ViewPager? = null

    /**
     * Suggestion list for the search box; it is shown only while onQueryTextChange sees a
     * non-empty query.
     */
    internal var listviewA: ListView? = null

    /**
     * Adapter of the suggestion list, created over an empty list in initView. onQueryTextSubmit
     * attaches a separate local adapter to the list without changing this field, and
     * onQueryTextChange filters through this field.
     */
    internal var adapter: ListViewAdapter? = null

    internal var mGoogleMap: GoogleMap? = null

    private var mCenterLatLong: LatLng? = null

    /**
     * Saved latitude text from SHARE_LAST_LAT_LNG. initView turns the literal text "null" (and, on
     * its first read, an empty string) into a real null before any parsing, and the map callback
     * parses it to move the camera.
     */
    private var lat: String? = null

    /**
     * Saved longitude text, normalised the same way as lat; both must be non-null before either is
     * parsed.
     */
    private var lng: String? = null

    /**
     * Latest fix as a LatLng, set by onLocationChanged and by getCurrentLocation once the map
     * exists. The recentre button and the hub dialog header move the camera here and do nothing
     * while it is null.
     */
    internal var mLatLng: LatLng? = null

    /**
     * Child SupportMapFragment found under R.id.map; calling getMapAsync on it delivers the map to
     * onMapReady, which is also how gpsReceiver re-runs map setup after a provider change.
     */
    private var mFragment: SupportMapFragment? = null

    private var mMapView: View? = null
    private var mDialogGPS: Dialog? = null

    /**
     * Socket taken from SocketApplication. Listeners are attached in initView; onDestroyView
     * removes all of them and disconnects, while onDestroy removes the connection listeners and
     * disconnects as well.
     */
    private var mSocket: Socket? = null

    /**
     * Location client built by buildGoogleApiClient; once connected, onConnected asks it for
     * updates that arrive in onLocationChanged.
     */
    internal var mGoogleApiClient: GoogleApiClient? = null

    /**
     * The user's own marker. It is removed before a replacement is added, so the map shows only
     * the latest fix.
     */
    internal var mCurrLocationMarker: Marker? = null

    private var mLocationRequest: LocationRequest? = null

    private var mMarker: Marker? = null

    /**
     * Created on the first showProgressDialog call and reused afterwards; hideProgressDialog
     * dismisses it but keeps the instance.
     */
    private var mProgressDialog: ProgressDialog? = null


    /**
     * Tab fragments; setupViewPager replaces all five with new instances each time it runs, so
     * references kept across a refresh point at fragments that are no longer in the pager.
     */
    private var leaksFragment: LeaksFragment? = null
    private var anchorsFragment: AnchorsFragment? = null
    private var hubsFragment: HubsFragment? = null
    private var leakersFragment: LeakersFragment? = null
    private var followersFragment: FollowersFragment? = null

    private var mRelativeZaplon: RelativeLayout? = null
    private var mRelativeToSlide: RelativeLayout? = null
    private var linearMap: LinearLayout? = null
    private var postFloatingActionButton: FloatingActionButton? = null

    private var indexImageView: ImageView? = null
    private var searchImageView: ImageView? = null
    internal var profileCircleImageView: CircleImageView? = null
    private var searchA: SearchView? = null
    private var autoCompleteTextView: AutoCompleteTextView? = null
    /**
     * Title of the last selected tab, or null before any selection. refreshFragment uses it to
     * send the rebuilt pager back to the tab the user was on.
     */
    private var tabSelectedFlag: String? = null
    /**
     * Shown after a successful check-in and hidden after a check-out; tapping it opens the details
     * of the hub stored in Constant.CHECK_IN_OUT_HUB_ID.
     */
    internal var checkInOutCircleImageView: CircleImageView? = null

    private var gender: String? = null
    private var userId: String? = null
    private var userProfilePic: String? = null

    private var fragmentManager: FragmentManager? = null

    private var mFusedLocationClient: FusedLocationProviderClient? = null
    private var selectedCategoryId: String? = null
    private var accessToken: String? = null
    private var expandCollapseImageView: ImageView? = null
    var searchListData: ArrayList<SearchModel>? = null

    private var mapContainer: CoordinatorLayout? = null

    private var bottomSheetBehavior: BottomSheetBehavior<*>? = null

    /**
     * Marker whose info window gets hidden when the user recentres the map or closes the hub
     * dialog.
     */
    internal var lastMarkerView: Marker? = null

    private var isVisibleFlag: Boolean = false



    private var mapRefreshCount: Int = 0
    private var emptyFlag: Int = 0
    internal var oldListSize: Int = 0
    private var newStateFlag: Int = 0

    private var hubLeaksRecycleView: RecyclerView? = null
    private var hubLeakersRecycleView: RecyclerView? = null
    private var hlvRecycleView: RecyclerView? = null

    private var categoryArrayList: ArrayList<Category>? = null
    private var markers: HashMap<Marker, Map<String, Any>>? = null


    /**
     * Radius text read from preferences for the search call; an empty value becomes null so the
     * call falls back to "0.5".
     */
    private var selectedRadius: String? = null

    private var progressBar: ProgressBar? = null

    /**
     * Most recent Location from any source: the fused callback, onLocationChanged or the network
     * provider's last known fix. Hub check-in and check-out send its coordinates and do nothing
     * while it is null.
     */
    internal var mLastLocation: Location? = null
    private var countDownTimer: CountDownTimer? = null
    private var categoryList: ArrayList<Category>? = null
    private var locationManager: LocationManager? = null

    private var mAnimationManager: ExpandOrCollapse? = null


    private var mlatLng: LatLng? = null

    private var leakDeleteted: Boolean = false

    @JvmField var myLeaksList: MutableList<LocationModel> = ArrayList<LocationModel>()
    var myOldLeaksList: MutableList<LocationModel>? = ArrayList<LocationModel>()

    // The cluster listeners read the leak list and reach this fragment through these two.
    fun getMyLeaksList(): MutableList<LocationModel> = myLeaksList
    fun getFragment(): MapFragment? = this

    var myLeaksTitleList: List<String> = ArrayList<String>()

    /**
     * Created again on every onMapReady call; null before the first map callback, so cluster calls
     * made earlier do nothing.
     */
    var mClusterManager: ClusterManager<LocationModel>? = null


    private var mapFlag: Boolean = true
    private var refreshFlag = true
    /**
     * onLocationChanged ignores fixes while this is false. onPause clears it; initView and
     * onResume set it again.
     */
    private var mLocationUpdateFlag: Boolean = true
    /**
     * Cleared in onPause and set in onResume; the GPS status listener opens the GPS prompt on a
     * stop event only while it is true, that is, while the screen is resumed.
     */
    private var onPauseFlag: Boolean = true
    private var tapFlag = true
    private var onTimeFlag = true
    internal var isConnected: Boolean = true
    private var gpsFlag = true
    private var countDownTimerMap: CountDownTimer? = null

    /**
     * Category sent with each socket "show leaks" request; "ALL" until another value is assigned.
     */
    internal var filterCategoryId = "ALL"

    /**
     * Map centre at the last "show leaks" request. The pair 0.0/0.0 marks that no centre has been
     * recorded yet.
     */
    private var lastCenterLat: Double = 0.0
    private var lastCenterLng: Double = 0.0
    /**
     * Whether the GPS provider is enabled, read again in initView, onResume and on every
     * provider-change broadcast.
     */
    private var statusOfGPS: Boolean = false
    /**
     * Receiver made by registerReceiverGPS. It is null while none is registered, which is how that
     * method avoids registering twice and how onStop knows there is one to remove.
     */
    private var yourReceiver: BroadcastReceiver? = null
    private var gpsStatusListener: GpsStatus.Listener? = null
    /**
     * Kept so onDestroyView can pass the same listener instance to socket off(), which needs the
     * exact object that was registered.
     */
    private var showLeaksListener: LeakTickListener? = null
    /**
     * Runs the one-second addPersonItems retries; onDestroyView drops any retry still waiting so
     * none run after the view is gone.
     */
    private val retryHandler = Handler()
    /**
     * Anonymous local receivers collected by keepLocal, so onDestroyView can unregister them
     * without holding a named field for each.
     */
    private val localReceivers = ArrayList<BroadcastReceiver>()

    private val ACTION_GPS = "android.location.PROVIDERS_CHANGED"

    // Keeps the last reported location and clears the current-location marker
    private var mLocationCallback: LocationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult?) {
            // Every location in the batch overwrites mLastLocation, so the last one wins; the old
            // marker is removed here but no new one is drawn.
            for (location in locationResult!!.locations) {
                Log.i("MapsActivity", "Location: " + location.latitude + " " + location.longitude)
                mLastLocation = location
                if (mCurrLocationMarker != null) {
                    mCurrLocationMarker?.remove()
                }
            }
        }
    }

    /**
     * Platform receiver for provider changes, registered in initView and unregistered in
     * onDestroyView. Each change requests the map again; with GPS off it opens the GpsOnOff
     * prompt, and with GPS on it dismisses any GPS dialog and reloads the network provider's last
     * known fix.
     */
    private val gpsReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action!!.matches("android.location.PROVIDERS_CHANGED".toRegex())) {
                statusOfGPS = locationManager!!.isProviderEnabled(LocationManager.GPS_PROVIDER)
                if (mFragment != null)
                    // getMapAsync calls onMapReady again, which rebuilds the cluster manager and
                    // the location client.
                    mFragment!!.getMapAsync(this@MapFragment as OnMapReadyCallback)
                if (!statusOfGPS) {
                    try {
                        if (mDialogGPS == null || !mDialogGPS!!.isShowing) {
                            try {
                                // With this registration the context is the fragment's host
                                // activity, so the cast holds; the prompt opens only while that
                                // activity still has a window callback and is not destroyed.
                                if ((context as Activity).window.callback != null && !context.isDestroyed) {
                                    val intentGpsonOff = Intent(context, GpsOnOff::class.java)
                                    intentGpsonOff.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    getActivity()?.startActivity(intentGpsonOff)
                                }
                            } catch (e: NullPointerException) {
                                e.printStackTrace()
                            } catch (e: NumberFormatException) {
                                e.printStackTrace()
                            }

                        }
                    } catch (e: NumberFormatException) {
                        e.printStackTrace()
                    }

                    mapFlag = true
                } else {
                    Toast.makeText(context, "GPS enabled now", Toast.LENGTH_SHORT).show()
                    if (mDialogGPS != null) {
                        mDialogGPS!!.hide()
                        mDialogGPS!!.dismiss()
                    }
                    getCurrentLocation(mLastLocation)
                }
            }
        }
    }


    private var markerFlag: Boolean = true
    private var refreshPullUpMenoOnceFlag: Boolean = true

    /**
     * Socket callbacks run on the socket client's own thread, so the log line is posted to the UI
     * thread; while the fragment is detached, activity is null and the event is dropped.
     */
    private val addUserListener = Emitter.Listener { args ->
        try {
            val hostActivity: FragmentActivity? = activity
            hostActivity?.runOnUiThread {
                Log.d(TAG, "addUser: " + args.contentToString())
            }
        } catch (e: Exception) {
        }
    }

    private val unreadCountListener = Emitter.Listener { args ->
        try {
            val hostActivity: FragmentActivity? = activity
            hostActivity?.runOnUiThread {
                Log.d(TAG, "unreadCount: " + args.contentToString())
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Runs on every socket connect and works on the UI thread. When connected() is true it emits
     * "add user" with the user id, stores the socket id under MY_SOCKET_ID, emits "changeSocketId"
     * with a {userId} object and posts a reconnect check. When connected() is false it emits
     * "changeSocketId" with the bare user id and stores the socket id.
     */
    private val onConnect = Emitter.Listener { args ->

        if (activity!=null){
            activity!!.runOnUiThread {
                if (!mSocket!!.connected()) {
                    try {
                        val jsonObject = JSONObject()
                        jsonObject.put("userId", userId)
                        mSocket!!.emit("changeSocketId", userId)
                        if (activity != null)
                            SharedPreferenceHelper.addStringInSharedPreference(activity as Context, Constant.MY_SOCKET_ID, Constant.MY_SOCKET_ID, mSocket!!.id())
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    } catch (e: Exception) {

                    }

                } else {
                    val jsonObject = JSONObject()
                    try {
                        jsonObject.put("userId", userId)
                        mSocket!!.emit("add user", userId)
                        if (activity != null)
                            SharedPreferenceHelper.addStringInSharedPreference(activity as Context, Constant.MY_SOCKET_ID, Constant.MY_SOCKET_ID, mSocket!!.id())
                        mSocket!!.emit("changeSocketId", jsonObject)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    } catch (e: Exception) {

                    }

                    if (activity != null) (activity as Activity).runOnUiThread(Runnable {
                        if (!mSocket!!.connected()) mSocket!!.connect()
                    })
                }
            }
        }

    }

    private val onDisconnect = Emitter.Listener { args -> (activity as Activity).runOnUiThread { !mSocket!!.connected() } }

    private val onConnectError = Emitter.Listener { args -> (activity as Activity).runOnUiThread { !mSocket!!.connected() } }


    /**
     * Reloads the horizontal category list from the cached category JSON when a "get-category"
     * broadcast carries category="category".
     */
    private var receiverCategory: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // getStringExtra gives null for a missing extra, and Kotlin's nullable equals then
            // returns false, so broadcasts without the extra are ignored; the same holds for the
            // receivers below.
            if (intent.getStringExtra("category").equals("category", ignoreCase = true)) {
                val recyclerView = hlvRecycleView
                if (recyclerView != null) {
                    getAllCategory(recyclerView)
                }
            }
        }
    }

    /**
     * Rebuilds the tab pager when a "leak-update" broadcast has update-leak="update-leak".
     */
    private var receiverLeak: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.getStringExtra("update-leak").equals("update-leak", ignoreCase = true)) {
                refreshFragment()
            }
        }
    }

    /**
     * Rebuilds the tab pager when an "edit-leak" broadcast has edit-leak="edit-leak".
     */
    private var receiverEditLeak: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.getStringExtra("edit-leak").equals("edit-leak", ignoreCase = true)) {
                refreshFragment()
            }
        }
    }

    /**
     * Rebuilds the tab pager when a "follow-unfollow-action" broadcast has
     * follow-unfollow="follow-unfollow".
     */
    private var followUnfollowOtherProfile: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.getStringExtra("follow-unfollow").equals("follow-unfollow", ignoreCase = true)) {
                refreshFragment()
            }
        }
    }

    /**
     * Rebuilds the tab pager when a "local-followUnfollow" broadcast has
     * followUnfollow="followUnfollow".
     */
    private var receiverFollowUnfollow: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.getStringExtra("followUnfollow").equals("followUnfollow", ignoreCase = true)) {
                refreshFragment()
            }
        }
    }

    /**
     * The three drag callbacks only log the marker's position; a null marker makes l!! throw.
     */
    override fun onMarkerDragEnd(marker: Marker?) {
        val l = marker?.getPosition()
        Log.d("onMarkerDragEnd",
                String.format("Dragging to %f:%f", l!!.latitude, l!!.longitude))
    }

    override fun onMarkerDragStart(marker: Marker?) {
        val l = marker?.getPosition()
        Log.d("onMarkerDragStart",
                String.format("Dragging to %f:%f", l!!.latitude, l!!.longitude))
    }

    override fun onMarkerDrag(marker: Marker?) {
        val l = marker?.getPosition()
        Log.d("onMarkerDrag",
                String.format("Dragging to %f:%f", l!!.latitude, l!!.longitude))

    }

    /**
     * These two and mGoogleMap all hold the same map after onMapReady; the user's photo or gender
     * marker is drawn on mCurrentGoogleMap, while camera moves go through mGoogleMap.
     */
    internal var mCurrentGoogleMap: GoogleMap? = null
    internal var mmGoogleMap: GoogleMap? = null

    /**
     * On failure it shows the platform's resolution dialog with request code 0 and returns false;
     * initView then also shows a short toast.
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


    /**
     * All setup runs in initView before the view is returned, so during it getView() is still null
     * and only the `view` field reaches the new layout.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        view = inflater.inflate(R.layout.fragment_location, container, false)

        initView(view as View, container)
        return view
    }

    override fun onStart() {
        super.onStart()

    }

    /**
     * Keeps the host only when it is a MapActivity; under any other host mapActivity stays null at
     * this point.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is MapActivity) {
            mapActivity = context
        }
    }

    /**
     * Stops both location paths and clears the two flags so fixes arriving late are ignored, then
     * registers the GPS prompt receiver, which onStop unregisters again.
     */
    override fun onPause() {
        super.onPause()
        if (mFusedLocationClient != null) {
            if (mFusedLocationClient != null) {
                mFusedLocationClient!!.removeLocationUpdates(mLocationCallback)
            }
        }
        // FusedLocationApi calls need a connected client, hence the isConnected check before
        // removing updates.
        if (mGoogleApiClient?.isConnected == true) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this)
        }
        mLocationUpdateFlag = false
        onPauseFlag = false
        registerReceiverGPS()
    }


    // Registers once a receiver that opens the GPS prompt when the GPS provider is off.
    protected fun registerReceiverGPS() {
        // The null check keeps onPause and onResume from registering a second receiver while one
        // is still registered.
        if (yourReceiver == null) {
            val filter = IntentFilter()
            filter.addAction(ACTION_GPS)
            yourReceiver = object : BroadcastReceiver() {

                override fun onReceive(context: Context, intent: Intent) {

                    val action = intent.action
                    if (action != null) {
                        if (action == ACTION_GPS) {
                            val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
                            // The current provider state is queried instead of the intent, so any
                            // provider change that finds GPS off opens GpsOnOff.
                            if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                                startActivity(Intent(context, GpsOnOff::class.java))
                            }
                        }
                    }
                }
            }
            context?.registerReceiver(yourReceiver, filter)
        }
    }

    /**
     * Builds the whole screen in one pass: shows the loading dialog, registers local receivers,
     * reads login and location preferences, requests the map, wires the panel, tabs, category
     * picker, radius bar, search and buttons, connects the socket and ends with refreshFragment.
     */
    private fun initView(view: View?, container: ViewGroup?) {
        // The dialog is hidden later, by onLocationChanged once a fix arrives and no jump is
        // pending, by the jump itself, or by the check-in/out callbacks.
        showProgressDialog()
        initializeViews()
        Constant.mapRefreshCount = 0
        refreshFlag = true
        mapRefreshCount = 0
        // Each local receiver registered by name in these blocks is unregistered by name in
        // onDestroyView.
        context?.let{
            LocalBroadcastManager.getInstance(it).registerReceiver(
                receiverFollowUnfollow!!, IntentFilter("local-followUnfollow"))
        }
        context?.let{
            LocalBroadcastManager.getInstance(it).registerReceiver(
                receiverCategory!!, IntentFilter("get-category"))
        }
        context?.let{
            LocalBroadcastManager.getInstance(context as Context)?.registerReceiver(receiverLeak!!, IntentFilter("leak-update"))
        }
        context?.let{
            LocalBroadcastManager.getInstance(context!!).registerReceiver(receiverEditLeak!!, IntentFilter("edit-leak"))
        }
        context?.let{
            LocalBroadcastManager.getInstance(context as Context)?.registerReceiver(followUnfollowOtherProfile!!, IntentFilter("follow-unfollow-action"))
        }

        // Stores an empty selected category id under SHARE_LEAKS_CAT every time the view is built.
        SharedPreferenceHelper.addStringInSharedPreference(context, Constant.SHARE_LEAKS_CAT, Constant.SELECTED_CATEGORY_ID, "")
        // activity!! throws while detached; initView runs from onCreateView, when the host is
        // attached.
        accessToken = SharedPreferenceHelper.getStringFromSharedPrefernce(activity!!.baseContext, Constant.SHARE_LOGIN_DETAILS, Constant.LOGIN_SHARE_USER_ACCESS_TOKEN!!)
        lat = SharedPreferenceHelper.getStringFromSharedPrefernce(activity!!.baseContext, Constant.SHARE_LAST_LAT_LNG, Constant.LAT)
        lng = SharedPreferenceHelper.getStringFromSharedPrefernce(activity!!.baseContext, Constant.SHARE_LAST_LAT_LNG, Constant.LNG)


        // The stored text "null" (a string, not a real null) and an empty string both count as no
        // saved position.
        if (lat == null || lat.equals("null") || lat!!.length == 0) {
            lat = null
        }
        if (lng == null || lng.equals("null") || lng!!.length == 0) {
            lng = null
        }
        // The map fragment lives inside this fragment's layout, so it is looked up through
        // childFragmentManager and not the activity's manager.
        fragmentManager = childFragmentManager

        mFragment = fragmentManager?.findFragmentById(R.id.map) as SupportMapFragment
        // This request hands the map to this class's onMapReady; the anonymous callback below is a
        // second, independent request on the same fragment.
        mFragment?.getMapAsync(this as OnMapReadyCallback)

        if (!isGooglePlayServicesAvailable()) {
            Toast.makeText(activity, "play services not available", Toast.LENGTH_SHORT).show()
        }

        if (mFragment == null) {
            val fm = getFragmentManager()
            val ft = fm?.beginTransaction()
            mFragment = SupportMapFragment.newInstance()
            ft?.replace(R.id.map, mFragment!!)?.commit()
        }

        // Only moves the camera to the saved position at zoom 14, giving a start view before any
        // live fix; text that does not parse as a number is ignored.
        mFragment?.getMapAsync(object : OnMapReadyCallback {

            override fun onMapReady(googleMap: GoogleMap) {
                try {
                    if (lat != null && lng != null) {
                        val latitude = lat!!.toDouble()
                        val longitude = lng!!.toDouble()
                        val latlng = LatLng(latitude, longitude)
                        googleMap.uiSettings.isAllGesturesEnabled = true
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, 14f))
                    }
                } catch (e: java.lang.NumberFormatException ) {

                }

            }
        })
        // Platform (not local) registration for provider changes; onDestroyView unregisters it
        // inside a try because unregistering a receiver that is not registered throws.
        context?.registerReceiver(gpsReceiver, IntentFilter("android.location.PROVIDERS_CHANGED"))


        mLayout = view?.findViewById<View>(R.id.sliding_layout) as SlidingUpPanelLayout
        val slidingLayout = view?.findViewById<View>(R.id.sliding_layout) as SlidingUpPanelLayout
        // With touch dragging off, the panel opens and closes only through
        // expandCollapseImageView.
        slidingLayout.setTouchEnabled(false)

        expandCollapseImageView = view?.findViewById(R.id.expandCollapseImageView) as ImageView
        slidingLayout.addPanelSlideListener(object : PanelSlideListener {
            override fun onPanelSlide(panel: View, slideOffset: Float) {

            }

            // The arrow shows filter_down when the panel has just expanded or has just left
            // COLLAPSED, and filter_up otherwise. For example COLLAPSED to DRAGGING and DRAGGING
            // to EXPANDED show down, while EXPANDED to DRAGGING and DRAGGING to COLLAPSED show up.
            // A null state makes the !! throw.
            override fun onPanelStateChanged(panel: View?, previousState: PanelState?, newState: PanelState?) {
                if (!newState!!.equals(PanelState.EXPANDED) && !previousState!!.equals(PanelState.COLLAPSED)) {
                    expandCollapseImageView!!.setImageDrawable(context!!.getDrawable(R.drawable.filter_up))
                    return
                }
                expandCollapseImageView!!.setImageDrawable(context!!.getDrawable(R.drawable.filter_down))
                slidingLayout.setDragView(panel)
            }
        })
        // Toggles the sliding panel between expanded and collapsed
        expandCollapseImageView!!.setOnClickListener {
            if (slidingLayout.panelState == PanelState.EXPANDED) {
                slidingLayout.panelState = PanelState.COLLAPSED
            } else {
                slidingLayout.panelState = PanelState.EXPANDED
            }
        }


        searchImageView = view?.findViewById(R.id.searchImageView) as ImageView
        hlvRecycleView = view?.findViewById(R.id.hlvRecycleView) as RecyclerView

        hlvRecycleView?.setHasFixedSize(true)
        val horizontalLayoutManagaer = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        hlvRecycleView?.setLayoutManager(horizontalLayoutManagaer)

        searchImageView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val intent = Intent(context, GlobalUserSearchActivity::class.java)
                intent.putExtra("GoBack", "Map")
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context?.startActivity(intent)
            }
        })

        // Reads the saved position again; this time an empty string is kept as is, so the length
        // checks further down decide whether it counts.
        lat = SharedPreferenceHelper.getStringFromSharedPrefernce(activity!!.baseContext, Constant.SHARE_LAST_LAT_LNG, Constant.LAT)
        lng = SharedPreferenceHelper.getStringFromSharedPrefernce(activity!!.baseContext, Constant.SHARE_LAST_LAT_LNG, Constant.LNG)
        if (lat == null || lat.equals("null")) {
            lat = null
        }
        if (lng == null || lng.equals("null")) {
            lng = null
        }

        userProfilePic = SharedPreferenceHelper.getStringFromSharedPrefernce(activity!!.baseContext, Constant.SHARE_LOGIN_DETAILS, Constant.LOGIN_SHARE_USER_PIC!!)
        gender = SharedPreferenceHelper.getStringFromSharedPrefernce(activity!!.baseContext, Constant.SHARE_LOGIN_DETAILS, Constant.LOGIN_SHARE_USER_GENDER!!)

        if (lat != null && lng != null
            && lat!!.length > 0 && lng!!.length > 0) {
            this.gpsFlag = false
        }

        mLocationUpdateFlag = true


        locationManager = activity?.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        statusOfGPS = locationManager!!.isProviderEnabled(LocationManager.GPS_PROVIDER)


        statusOfGPS = locationManager!!.isProviderEnabled(LocationManager.GPS_PROVIDER)
        if (mDialogGPS != null) {
            if (mDialogGPS!!.isShowing) {
                mDialogGPS?.dismiss()
            }
        }

        // With GPS off the GpsOnOff screen starts right away; with it on, getCurrentLocation seeds
        // mLastLocation from the network provider, and mLatLng too once the map exists.
        if (!statusOfGPS) {
            startActivity(Intent(activity, GpsOnOff::class.java))
            mapFlag = true
        } else {
            getCurrentLocation(mLastLocation)
        }

        indexImageView = view?.findViewById(R.id.indexImageView) as ImageView
        indexImageView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val intent = Intent(activity?.baseContext, InboxChatActivity::class.java)
                startActivity(intent)
            }
        })

        // The inbox icon turns red for any "totalUnread-count" value other than "0", including a
        // missing extra, since null never equals "0".
        context?.let{
            LocalBroadcastManager.getInstance(it).registerReceiver(keepLocal(object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    if (intent.getStringExtra("totalUnread-count").equals("0", ignoreCase = true)) {
                        indexImageView?.setImageDrawable(context.getDrawable(R.drawable.ic_inbox_white))
                    } else {
                        indexImageView?.setImageDrawable(context.getDrawable(R.drawable.ic_inbox_red))
                    }
                }
            }), IntentFilter("totalUnread"))
        }

        postFloatingActionButton = view?.findViewById(R.id.postFloatingActionButton) as FloatingActionButton
        // With GPS on it clears the default shared preferences and opens HubPostActivity while
        // checked into a hub or PostActivity otherwise. With GPS off it opens the GPS prompt and
        // sets Constant.GPS_FLAG, which the GPS status listener uses to open the post screen once
        // GPS starts.
        postFloatingActionButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if ((activity?.baseContext?.getSystemService(Context.LOCATION_SERVICE) as LocationManager).isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    Constant.GPS_FLAG = false
                    // commit() writes synchronously, so the cleared preferences are on disk before
                    // the post screen starts; this clears every key in the default preferences
                    // file.
                    PreferenceManager.getDefaultSharedPreferences(activity?.baseContext).edit().clear().commit()
                    if (SharedPreferenceHelper.getStringFromSharedPrefernce(activity, Constant.HUB_CHECK_IN_OUT_STATUS, Constant.HUB_CHECK_IN_OUT)
                            .equals("true", ignoreCase = true)
                    ) {
                        val intent = Intent(activity?.baseContext, HubPostActivity::class.java)
                        startActivity(intent)
                    } else {
                        val intent = Intent(activity?.baseContext, PostActivity::class.java)
                        startActivity(intent)
                    }
                } else {
                    startActivity(Intent(activity, GpsOnOff::class.java))
                    Constant.GPS_FLAG = true
                }
            }
        })
        // userId must be loaded before the socket block below, which sends it with "add user" and
        // which onConnect sends again.
        userId = SharedPreferenceHelper.getStringFromSharedPrefernce(activity?.baseContext, Constant.SHARE_LOGIN_DETAILS, Constant.LOGIN_SHARE_USER_ID!!)

        // The cast throws ClassCastException when the application class is not SocketApplication.
        mSocket = (activity?.application as SocketApplication).socket

        // Connection listeners are attached before connect(), so the first connect event reaches
        // onConnect.
        if (mSocket != null) {
            mSocket!!.on(Socket.EVENT_CONNECT, onConnect)
            mSocket!!.on(Socket.EVENT_DISCONNECT, onDisconnect)
            mSocket!!.on(Socket.EVENT_CONNECT_ERROR, onConnectError)
            mSocket!!.on(Socket.EVENT_CONNECT_TIMEOUT, onConnectError)
            mSocket!!.on("add user", addUserListener)
            val leakTickListener = LeakTickListener(this)
            showLeaksListener = leakTickListener
            mSocket!!.on("show leaks", leakTickListener)
            mSocket!!.emit("add user", userId)
            mSocket!!.connect()
        }


        mapContainer = view?.findViewById(R.id.mapCoordinatorLayout) as CoordinatorLayout
        // setupViewPager must set the adapter before setupWithViewPager, because the tabs are
        // built from the adapter's five titles.
        viewPager =view?.findViewById(R.id.containerViewPager)as ViewPager
        setupViewPager(viewPager!!)
        tabLayout =view?.findViewById(R.id.tabsTabLayout)as TabLayout
        // Icons are applied by tab position, so this array must stay in the order setupViewPager
        // adds the fragments: Leaks, Leakers, Followers, Hubs, Anchors.
        val drawableIcon = intArrayOf(R.drawable.ic_leaks_white, R.drawable.ic_leakers_white, R.drawable.ic_followers_white, R.drawable.ic_hub_white, R.drawable.ic_anchors_white)
        tabLayout?.setupWithViewPager(viewPager)
        if (tabLayout != null) {
            for (j in 0 until tabLayout!!.tabCount) {
                val tabView = tabLayout!!.getTabAt(j)
                tabView?.setIcon(drawableIcon[j])
            }
        }
        // Reaches into TabLayout's view tree: child 0 is taken as the tab strip, and child 1 of
        // each tab view as its title TextView; the casts throw if the library lays tabs out
        // differently.
        for (j in 0 until tabLayout!!.tabCount) {
            val tabViewGroup = tabLayout!!.getChildAt(0) as LinearLayout
            val tabView2 = tabViewGroup.getChildAt(j) as LinearLayout
            val tabTextView = tabView2.getChildAt(1) as TextView
            tabTextView.isAllCaps = false
        }
        if (tabLayout != null)
            tabLayout!!.getTabAt(0)?.setIcon(resources.getDrawable(R.drawable.ic_leaks_white))
        tabLayout?.setTabTextColors(Color.WHITE, resources.getColor(android.R.color.white))

        if (tabLayout != null) {
            // ViewPagerOnTabSelectedListener moves the pager to the picked tab; the overrides also
            // reset icons and record the selected title in tabSelectedFlag.
            tabLayout!!.setOnTabSelectedListener(object : TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
                override fun onTabUnselected(tab: TabLayout.Tab) {
                    super.onTabUnselected(tab)
                    // Titles are compared with the exact strings given to addFragment, so renaming
                    // a tab must be matched here, in onTabSelected and in refreshFragment.
                    if (tab.text == "Leaks") {
                        tab.icon = resources.getDrawable(R.drawable.ic_leaks_white)
                    } else if (tab.text == "Leakers") {
                        tab.icon = resources.getDrawable(R.drawable.ic_leakers_white)
                    } else if (tab.text == "Followers") {
                        tab.icon = resources.getDrawable(R.drawable.ic_followers_white)
                    } else if (tab.text == "Hubs") {
                        tab.icon = resources.getDrawable(R.drawable.ic_hub_white)
                    } else if (tab.text == "Anchors") {
                        tab.icon = resources.getDrawable(R.drawable.ic_anchors_white)
                    }
                }

                override fun onTabReselected(tab: TabLayout.Tab) {
                    super.onTabReselected(tab)
                }

                override fun onTabSelected(tab: TabLayout.Tab) {
                    super.onTabSelected(tab)
                    try {
                        // resources throws IllegalStateException while the fragment is detached;
                        // the catch drops the update in that case.
                        tabLayout?.setTabTextColors(Color.WHITE, resources.getColor(android.R.color.white))
                        if (tab.text == "Leaks") {
                            tab.icon = resources.getDrawable(R.drawable.ic_leaks_white)
                            tabSelectedFlag = "Leaks"
                        } else if (tab.text == "Leakers") {
                            tab.icon = resources.getDrawable(R.drawable.ic_leakers_white)
                            tabSelectedFlag = "Leakers"
                        } else if (tab.text == "Followers") {
                            tab.icon = resources.getDrawable(R.drawable.ic_followers_white)
                            tabSelectedFlag = "Followers"
                        } else if (tab.text == "Hubs") {
                            tab.icon = resources.getDrawable(R.drawable.ic_hub_white)
                            tabSelectedFlag = "Hubs"
                        } else if (tab.text == "Anchors") {
                            tab.icon = resources.getDrawable(R.drawable.ic_anchors_white)
                            tabSelectedFlag = "Anchors"
                        }
                    } catch (e: IllegalStateException ) {

                    }
                }
            })
        }
        mMapView = mFragment?.getView()
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        SharedPreferenceHelper
            .getStringFromSharedPrefernce(activity?.baseContext, Constant.SHARE_LEAKS_LIST_LAT_LNG, "0.5")
        SharedPreferenceHelper
            .getStringFromSharedPrefernce(activity?.baseContext, Constant.SHARE_LEAKS_LIST_LAT_LNG, "ALL")
        // Images and names are matched by index across two 15-entry arrays: position 0 is All,
        // position 5 is Emergency with the medical icon. Both arrays must keep the same order.
        val catImages = arrayOf(R.drawable.ic_all_cat, R.drawable.ic_news_cat, R.drawable.ic_art_cat, R.drawable.ic_education_cat, R.drawable.ic_finance_cat, R.drawable.ic_medical_cat_blue, R.drawable.ic_sports_cat, R.drawable.ic_music_cat, R.drawable.ic_food_cat, R.drawable.ic_drinking_cat, R.drawable.ic_travel_cat, R.drawable.ic_movies_cat, R.drawable.ic_fashion_cat, R.drawable.ic_entertainment_cat, R.drawable.ic_politics_cat)
        val catNames = arrayOf("All", "News", "Art", "Education", "Finance", "Emergency", "Sports", "Music", "Food", "Drinking", "Travel", "Movies", "Fashion", "Entertainment", "Politics")
        var showCatNameTextView: TextView? = null
        var catTransparentFrameLayout: FrameLayout? = null
        var chooseCatView: CircleImageView? = null
        var catRecyclerView: RecyclerView? = null

        showCatNameTextView = view?.findViewById(R.id.showCatNameTextView)
        showCatNameTextView!!.text = "All Category"
        catTransparentFrameLayout = view?.findViewById(R.id.transparentFrameLayout)
        chooseCatView = view?.findViewById(R.id.chooseCategoryCircleImageView)
        catRecyclerView = view?.findViewById(R.id.catRecyclerView)
        // Shows the picked category and closes the category list
        val chooseCategoryListener = object : ChooseCategoryAdapter.BtnClickListener {
            override fun onBtnClick(position: Int) {
                chooseCatView?.setImageResource(catImages[position])
                showCatNameTextView?.text = catNames[position]
                catRecyclerView?.visibility = View.GONE
                catTransparentFrameLayout?.visibility = View.GONE
                // Finds the category whose name equals the picked label, ignoring case, and passes
                // it to CategoryListener. categoryList!! throws if getAllCategory has not run, and
                // first throws NoSuchElementException when no loaded category has that name.
                CategoryListener(this@MapFragment).onUserClick(categoryList!!.first { it.categoryName.equals(catNames[position], true) })
            }
        }
        val chooseCategoryAdapter = ChooseCategoryAdapter(activity!!, catImages, chooseCategoryListener)
        catRecyclerView!!.setHasFixedSize(true)
        catRecyclerView.layoutManager = LinearLayoutManager(activity!!.baseContext)
        catRecyclerView.adapter = chooseCategoryAdapter
        // Tapping the circle toggles the list and its transparent backdrop together; tapping the
        // backdrop closes both.
        chooseCatView!!.setOnClickListener {
            if (catRecyclerView?.visibility == View.VISIBLE) {
                catRecyclerView?.visibility = View.GONE
                catTransparentFrameLayout?.visibility = View.GONE
            } else {
                catRecyclerView?.visibility = View.VISIBLE
                catTransparentFrameLayout?.visibility = View.VISIBLE
            }
        }
        catTransparentFrameLayout!!.setOnClickListener {
            catTransparentFrameLayout?.visibility = View.GONE
            catRecyclerView?.visibility = View.GONE
        }


        val mFloatingButton = view?.findViewById<FloatingActionButton>(R.id.mapFloatingActionButton)
        checkInOutCircleImageView = view?.findViewById(R.id.checkInOutCircleImageView)
        // Recentres on the latest fix at zoom 14, hides any open info window and shows the profile
        // image again. On API 23 and above nothing happens unless both location permissions are
        // granted, and on any version nothing happens while mLatLng or the map is null.
        mFloatingButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    if (activity?.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED
                    ) {

                    } else if (activity?.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED
                    ) {

                    } else if (mLatLng != null && mGoogleMap !=null) {
                        val cuo = CameraUpdateFactory.newLatLngZoom(mLatLng!!, 14f)
                        mGoogleMap?.animateCamera(cuo)
                        if (lastMarkerView != null) {
                            lastMarkerView?.hideInfoWindow()
                        }
                        if (profileCircleImageView != null && profileCircleImageView!!.visibility == View.GONE) {
                            profileCircleImageView!!.visibility = View.VISIBLE
                        }
                    }
                } else if (mLatLng != null && mGoogleMap !=null) {
                    val cuo = CameraUpdateFactory.newLatLngZoom(mLatLng!!, 14f)
                    mGoogleMap?.animateCamera(cuo)
                    if (lastMarkerView != null) {
                        lastMarkerView?.hideInfoWindow()
                    }
                    if (profileCircleImageView != null && profileCircleImageView!!.visibility == View.GONE) {
                        profileCircleImageView!!.visibility = View.VISIBLE
                    }
                }
            }
        })

        val seekBar = view?.findViewById(R.id.seekBar1) as SeekBar
        seekBar.progress = 2
        val seekLabel = view?.findViewById(R.id.seekBarTextView1) as TextView
        seekLabel.text = "0.5 miles"
        val thumbBounds = seekBar.thumb.bounds
        seekLabel.x = thumbBounds.left.toFloat()

        // Keeps the label over the thumb, stores the radius (0.5 to 25 miles) and reloads once the user lets go
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(bar: SeekBar?, progress: Int, fromUser: Boolean) {
                seekLabel.x = seekBar.thumb.bounds.left.toFloat()
                // Progress counts quarter miles with a floor: progress 0, 1 and 2 all give 0.5,
                // progress 10 gives 2.5.
                seekLabel.text = "${maxOf(progress, 2) / 4.0} miles"
                // Stored as the same text the label shows; onQueryTextChange reads it back as the
                // search radius.
                SharedPreferenceHelper.addStringInSharedPreference(context, Constant.SHARE_LEAKS_LIST_LAT_LNG, Constant.RADIUS, "${maxOf(progress, 2) / 4.0}")
            }

            override fun onStartTrackingTouch(bar: SeekBar?) {
            }

            // Rebuilding only on release avoids a pager rebuild for every intermediate step while
            // dragging.
            override fun onStopTrackingTouch(bar: SeekBar?) {
                refreshFragment()
            }
        })

        // The progress bar is hidden by Glide's success or failure callback; only when there is
        // neither a saved position nor a photo URL is it hidden directly.
        profileCircleImageView = view?.findViewById(R.id.profileCircleImageView) as CircleImageView
        progressBar = view?.findViewById(R.id.progressBar1) as ProgressBar
        if (lat != null && lng != null && lat!!.length > 0 && lng!!.length > 0) {
            val latitude = lat!!.toDouble()
            val longitude = lng!!.toDouble()
            LatLng(latitude, longitude)
            if (userProfilePic != null && userProfilePic!!.length > 0) {
                try {
                    Glide.with(context!!)
                        .asBitmap()
                        .load(userProfilePic)
                        .placeholder(R.drawable.ic_placeholder)
                        .listener(object : RequestListener<Bitmap> {
                            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean {
                                progressBar?.visibility = View.INVISIBLE
                                // Returning false lets Glide go on and put the result, or the
                                // placeholder on failure, into the view.
                                return false
                            }

                            override fun onResourceReady(resource: Bitmap?, model: Any?, target: Target<Bitmap>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                                progressBar?.visibility = View.INVISIBLE
                                return false
                            }
                        }).into(profileCircleImageView!!)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                } catch (e: ExecutionException) {
                    e.printStackTrace()
                }
            } else {
                try {
                    Glide.with(context!!)
                        .asBitmap()
                        .load(userProfilePic)
                        .placeholder(R.drawable.ic_placeholder)
                        .listener(object : RequestListener<Bitmap> {
                            override fun onResourceReady(resource: Bitmap?, model: Any?, target: Target<Bitmap>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                                progressBar?.visibility = View.INVISIBLE
                                return false
                            }

                            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean {
                                progressBar?.visibility = View.INVISIBLE
                                return false
                            }
                        }).into(profileCircleImageView!!)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                } catch (e: ExecutionException) {
                    e.printStackTrace()
                }

            }

        } else {
            if (userProfilePic != null && userProfilePic!!.length > 0) {

                try {
                    Glide.with(context!!)
                        .asBitmap()
                        .load(userProfilePic)
                        .placeholder(R.drawable.ic_placeholder)
                        .listener(object : RequestListener<Bitmap> {
                            override fun onResourceReady(resource: Bitmap?, model: Any?, target: Target<Bitmap>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                                progressBar?.visibility = View.INVISIBLE
                                return false
                            }

                            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean {
                                progressBar?.visibility = View.INVISIBLE
                                return false
                            }
                        }).into(profileCircleImageView!!)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                } catch (e: ExecutionException) {
                    e.printStackTrace()
                }

            } else {
                progressBar?.visibility = View.INVISIBLE
            }
        }

        // Reloads the profile photo when it has been changed
        context?.let{
            LocalBroadcastManager.getInstance(it)
                .registerReceiver(keepLocal(object : BroadcastReceiver() {
                    override fun onReceive(context: Context, intent: Intent) {
                        userProfilePic = SharedPreferenceHelper.getStringFromSharedPrefernce(context, Constant.SHARE_LOGIN_DETAILS, Constant.LOGIN_SHARE_USER_PIC!!)
                        if (userProfilePic != null && userProfilePic!!.length > 0) {
                            Glide.with(context)
                                .load(userProfilePic)
                                .placeholder(R.drawable.ic_placeholder)
                                .into(profileCircleImageView!!)
                        }
                    }
                }), IntentFilter("local_profile_photo"))
        }

        val myArrayList = ArrayList<SearchModel>()
        listviewA = view?.findViewById(R.id.listview) as ListView
        searchA = view?.findViewById(R.id.search) as SearchView
        searchA?.setIconified(false);
        adapter = ListViewAdapter(activity!!.baseContext, myArrayList)
        listviewA?.setAdapter(adapter)

        adapter?.filter("")

        // This fragment is the query listener, so typing calls onQueryTextChange and submitting
        // calls onQueryTextSubmit.
        searchA?.setOnQueryTextListener(this)
        // Choosing a suggestion only brings back the panels that a non-empty query hid; the chosen
        // row itself is not used.
        listviewA?.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>, itemView: View, position: Int, id: Long) {
                val categoryFrameLayout = getView()!!.findViewById(R.id.categoryFrameLayout) as FrameLayout?
                categoryFrameLayout?.setVisibility(View.VISIBLE)

                val tabFramLayout = getView()!!.findViewById(R.id.tabFramLayout) as FrameLayout?
                tabFramLayout?.setVisibility(View.VISIBLE)

                val seekBarFramLayout = getView()!!.findViewById(R.id.seekBarFramLayout) as FrameLayout?
                seekBarFramLayout?.setVisibility(View.VISIBLE)

                val containerViewPager = getView()!!.findViewById(R.id.containerViewPager) as ViewPager?
                containerViewPager?.setVisibility(View.VISIBLE)



            }
        })
        // Looks up SearchView's own close button by its framework id name; if that id is not
        // found, findViewById returns null and the cast throws.
        val icon = searchA?.context?.resources?.getIdentifier("android:id/search_close_btn", null, null)
        val closeButton = searchA?.findViewById(icon!!) as ImageView
        closeButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Setting the query to "" triggers onQueryTextChange's empty branch; the stored
                // SEARCH_KEYWORD is also emptied before the pager is rebuilt.
                searchA?.setQuery("", true)
                SharedPreferenceHelper.addStringInSharedPreference(context, Constant.SHARE_LEAKS_LIST_LAT_LNG, Constant.SEARCH_KEYWORD, "")
                refreshFragment()

                val categoryFrameLayout = getView()!!.findViewById(R.id.categoryFrameLayout) as FrameLayout?
                categoryFrameLayout?.setVisibility(View.VISIBLE)

                val tabFramLayout = getView()!!.findViewById(R.id.tabFramLayout) as FrameLayout?
                tabFramLayout?.setVisibility(View.VISIBLE)

                val seekBarFramLayout = getView()!!.findViewById(R.id.seekBarFramLayout) as FrameLayout?
                seekBarFramLayout?.setVisibility(View.VISIBLE)

                val containerViewPager = getView()!!.findViewById(R.id.containerViewPager) as ViewPager?
                containerViewPager?.setVisibility(View.VISIBLE)
            }
        })

        // Reacts to GPS starting or stopping; it is registered further down only when fine
        // location is granted and removed in onDestroyView.
        gpsStatusListener = object : GpsStatus.Listener{
            override fun onGpsStatusChanged(event: Int) {
                when(event){
                    // Completes a post that was deferred when GPS was off (line 423). GPS_FLAG is
                    // cleared here on both branches.
                    GpsStatus.GPS_EVENT_STARTED -> {
                        if(Constant.GPS_FLAG){
                            PreferenceManager
                                .getDefaultSharedPreferences(this@MapFragment.activity?.baseContext).edit().clear().commit()
                            if(SharedPreferenceHelper.getStringFromSharedPrefernce(
                                    this@MapFragment.activity, Constant.HUB_CHECK_IN_OUT_STATUS
                                    , Constant.HUB_CHECK_IN_OUT)
                                    .equals("true", ignoreCase = true)) {

                                val intent = Intent(activity?.baseContext, HubPostActivity::class.java)
                                startActivity(intent)
                                Constant.GPS_FLAG = false
                            }else{
                                val intent = Intent(activity?.baseContext, PostActivity::class.java)
                                startActivity(intent)
                                Constant.GPS_FLAG = false
                            }
                        }
                    }
                    GpsStatus.GPS_EVENT_STOPPED->{

                        // Fires only while resumed, since onPause clears onPauseFlag and onResume
                        // sets it again.
                        if(onPauseFlag == true){
                            startActivity(Intent(activity, GpsOnOff::class.java))
                            onPauseFlag = true
                        }
                    }
                }
            }

        }
        // addGpsStatusListener needs fine location permission, so the listener is registered only
        // when it is granted.
        if (ContextCompat.checkSelfPermission(activity!!.baseContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            (context?.getSystemService(Context.LOCATION_SERVICE)
                    as LocationManager).addGpsStatusListener(gpsStatusListener)
        }
        // On a first creation tabSelectedFlag is still null here, so refreshFragment takes its
        // null branch and shows tab 0.
        refreshFragment()

        context?.let{
            LocalBroadcastManager.getInstance(it)
                .registerReceiver(keepLocal(object : BroadcastReceiver() {
                    override fun onReceive(context: Context, intent: Intent) {
                        // Any "hub-check-out" broadcast marks the user as checked out in
                        // HUB_CHECK_IN_OUT_STATUS, which the post button reads to choose between a
                        // hub post and a normal post.
                        SharedPreferenceHelper.addStringInSharedPreference(context, Constant.HUB_CHECK_IN_OUT_STATUS, Constant.HUB_CHECK_IN_OUT, "false")
                    }
                }), IntentFilter("hub-check-out"))
        }

        checkInOutCircleImageView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Acts only when a hub id was stored by a check-in or check-out; the id is written
                // under both the hub-details and hub-post keys before HubDetailsActivity opens.
                if(Constant.CHECK_IN_OUT_HUB_ID!= null && Constant.CHECK_IN_OUT_HUB_ID!!.length>0){
                    SharedPreferenceHelper.addStringInSharedPreference(activity, Constant.SHARE_HUB_DETAILS_DATA, Constant.HUB_ID, Constant.CHECK_IN_OUT_HUB_ID)
                    SharedPreferenceHelper.addStringInSharedPreference(activity, Constant.SHARE_HUB_POST, Constant.HUB_ID, Constant.CHECK_IN_OUT_HUB_ID)
                    val mapIntent = Intent(activity?.baseContext, HubDetailsActivity::class.java)
                    startActivity(mapIntent)
                }
            }
        })
        context?.let{
            LocalBroadcastManager.getInstance(it).registerReceiver(keepLocal(object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    if(intent.getStringExtra("Share-Hub-check-in-out").equals("Share-Hub-check-in-out", true)){
                        try {
                            // Asks the server for the check-in status again when the matching
                            // extra arrives; nothing happens until an access token has been
                            // loaded.
                            accessToken?.let { token -> getCheckInOutStatus(token) }
                        }catch (e: NullPointerException){
                        }
                    }
                }
            }), IntentFilter("Share-Hub-check-in-out"))
        }
    }

    /**
     * Records the receiver so onDestroyView can unregister it, and returns the same receiver so it
     * can be built inline inside a registerReceiver call.
     */
    private fun keepLocal(receiver: BroadcastReceiver): BroadcastReceiver {
        localReceivers.add(receiver)
        return receiver
    }

    // Helper
    private fun initializeViews() {
        // The cast throws ClassCastException when the host is not a MapActivity.
        mapActivity = activity as MapActivity
    }

    // Search data filtering
    override fun onQueryTextSubmit(query: String): Boolean {
        // Saves the submitted text as SEARCH_KEYWORD, empties the suggestion list by attaching a
        // new adapter over an empty list, rebuilds the tabs and brings back the panels that typing
        // had hidden. Returning true tells SearchView the submit was handled.
        SharedPreferenceHelper.addStringInSharedPreference(
            context,
            Constant.SHARE_LEAKS_LIST_LAT_LNG,
            Constant.SEARCH_KEYWORD,
            query
        )
        val searchList = ArrayList<SearchModel>()
        // Listview Adapter
        val adapter = ListViewAdapter(activity!!.baseContext, searchList)
        listviewA?.setAdapter(adapter)
        refreshFragment()
        requireView().findViewById<FrameLayout>(R.id.categoryFrameLayout)?.setVisibility(View.VISIBLE)
        requireView().findViewById<FrameLayout>(R.id.tabFramLayout)?.setVisibility(View.VISIBLE)
        requireView().findViewById<FrameLayout>(R.id.seekBarFramLayout)?.setVisibility(View.VISIBLE)
        requireView().findViewById<ViewPager>(R.id.containerViewPager)?.setVisibility(View.VISIBLE)
        return true
    }

    /**
     * Non-empty text hides the panels, shows suggestions and calls the search API with the saved
     * position, radius and category. Empty text hides the suggestions, restores the panels, stores
     * the empty keyword and rebuilds the tabs, so a typed keyword is stored only on submit.
     */
    override fun onQueryTextChange(newText: String): Boolean {
        if (newText != "" && tapFlag) {
            listviewA?.setVisibility(View.VISIBLE)
            requireView().findViewById<FrameLayout>(R.id.categoryFrameLayout)?.setVisibility(View.GONE)
            requireView().findViewById<FrameLayout>(R.id.tabFramLayout)?.setVisibility(View.GONE)
            requireView().findViewById<FrameLayout>(R.id.seekBarFramLayout)?.setVisibility(View.GONE)
            requireView().findViewById<ViewPager>(R.id.containerViewPager)?.setVisibility(View.GONE)


            val lastSavedLatitude = SharedPreferenceHelper
                .getStringFromSharedPrefernce(
                    activity?.baseContext,
                    Constant.SHARE_LEAKS_LIST_LAT_LNG, Constant.LAT
                )

            val lastSavedLongitude = SharedPreferenceHelper
                .getStringFromSharedPrefernce(
                    activity?.baseContext,
                    Constant.SHARE_LEAKS_LIST_LAT_LNG, Constant.LNG
                )

            // Radius setup
            selectedRadius = SharedPreferenceHelper
                .getStringFromSharedPrefernce(
                    activity?.baseContext,
                    Constant.SHARE_LEAKS_LIST_LAT_LNG, Constant.RADIUS
                )
            selectedCategoryId = SharedPreferenceHelper
                .getStringFromSharedPrefernce(
                    activity?.baseContext,
                    Constant.SHARE_LEAKS_LIST_LAT_LNG, Constant.SELECTED_CATEGORY_ID
                )

            // Empty preference values become null so the elvis defaults below apply: radius "0.5"
            // and category "ALL".
            if (selectedRadius.equals(""))
                selectedRadius = null
            if (selectedCategoryId.equals(""))
                selectedCategoryId = null
            searchLeaksLeakers(
                accessToken!!, newText, lastSavedLatitude, lastSavedLongitude,
                selectedRadius
                    ?: "0.5", selectedCategoryId ?: "ALL"
            )

            adapter?.filter(newText)
        } else {
            listviewA?.setVisibility(View.GONE)
            // Visible category listview
            requireView().findViewById<FrameLayout>(R.id.categoryFrameLayout)?.setVisibility(View.VISIBLE)
            requireView().findViewById<FrameLayout>(R.id.tabFramLayout)?.setVisibility(View.VISIBLE)
            requireView().findViewById<FrameLayout>(R.id.seekBarFramLayout)?.setVisibility(View.VISIBLE)
            requireView().findViewById<ViewPager>(R.id.containerViewPager)?.setVisibility(View.VISIBLE)
            // refresh search data in search Mode
            SharedPreferenceHelper.addStringInSharedPreference(
                context,
                Constant.SHARE_LEAKS_LIST_LAT_LNG,
                Constant.SEARCH_KEYWORD,
                newText
            )
            refreshFragment()
        }
        tapFlag = true
        return true
    }


    // Filter data after search
    fun refreshFragment() {
        // Gives the pager a new adapter with fresh instances of all five tab fragments, sends it
        // back to the tab in tabSelectedFlag and resets the icons. With no tab recorded it binds
        // tabLayout to the pager again and shows tab 0. An IllegalStateException from resources
        // while detached ends the refresh without any change to the screen.
        try {
            if (tabSelectedFlag == null) {
                val viewPager = view?.findViewById<View>(R.id.containerViewPager) as ViewPager
                setupViewPager(viewPager)
                val tabLayout = view?.findViewById<View>(R.id.tabsTabLayout) as TabLayout
                tabLayout.setupWithViewPager(viewPager)
                tabLayout.getTabAt(0)?.setIcon(resources.getDrawable(R.drawable.ic_leaks_white))
            } else if (tabSelectedFlag.equals("Leaks")) {
                val viewPager = view?.findViewById<View>(R.id.containerViewPager) as ViewPager
                setupViewPager(viewPager)
                tabLayout?.getTabAt(0)?.setIcon(resources.getDrawable(R.drawable.ic_leaks_white))
                // setFragment runs after the new adapter is in place, so the saved tab index
                // refers to the new pages.
                setFragment("Leaks")
                tabLayout?.getTabAt(1)?.setIcon(resources.getDrawable(R.drawable.ic_leakers_white))
                tabLayout?.getTabAt(2)?.setIcon(resources.getDrawable(R.drawable.ic_followers_white))
                tabLayout?.getTabAt(3)?.setIcon(resources.getDrawable(R.drawable.ic_hub_white))
                tabLayout?.getTabAt(4)?.setIcon(resources.getDrawable(R.drawable.ic_anchors_white))

            } else if (tabSelectedFlag.equals("Leakers")) {
                val viewPager = view?.findViewById<View>(R.id.containerViewPager) as ViewPager
                setupViewPager(viewPager)
                tabLayout?.getTabAt(1)?.setIcon(resources.getDrawable(R.drawable.ic_leakers_white))
                setFragment("Leakers")
                tabLayout?.getTabAt(2)?.setIcon(resources.getDrawable(R.drawable.ic_followers_white))
                tabLayout?.getTabAt(3)?.setIcon(resources.getDrawable(R.drawable.ic_hub_white))
                tabLayout?.getTabAt(4)?.setIcon(resources.getDrawable(R.drawable.ic_anchors_white))
            } else if (tabSelectedFlag.equals("Followers")) {
                val viewPager = view?.findViewById<View>(R.id.containerViewPager) as ViewPager
                setupViewPager(viewPager)
                tabLayout?.getTabAt(2)?.setIcon(resources.getDrawable(R.drawable.ic_followers_white))
                setFragment("Followers")
                tabLayout?.getTabAt(1)?.setIcon(resources.getDrawable(R.drawable.ic_leakers_white))
                tabLayout?.getTabAt(3)?.setIcon(resources.getDrawable(R.drawable.ic_hub_white))
                tabLayout?.getTabAt(4)?.setIcon(resources.getDrawable(R.drawable.ic_anchors_white))
            } else if (tabSelectedFlag.equals("Hubs")) {
                val viewPager = view?.findViewById<View>(R.id.containerViewPager) as ViewPager
                setupViewPager(viewPager)
                tabLayout?.getTabAt(3)?.setIcon(resources.getDrawable(R.drawable.ic_hub_white))
                setFragment("Hubs")
                tabLayout?.getTabAt(1)?.setIcon(resources.getDrawable(R.drawable.ic_leakers_white))
                tabLayout?.getTabAt(2)?.setIcon(resources.getDrawable(R.drawable.ic_followers_white))
                tabLayout?.getTabAt(4)?.setIcon(resources.getDrawable(R.drawable.ic_anchors_white))
            } else if (tabSelectedFlag.equals("Anchors")) {
                val viewPager = view?.findViewById<View>(R.id.containerViewPager) as ViewPager
                setupViewPager(viewPager)
                tabLayout?.getTabAt(4)?.setIcon(resources.getDrawable(R.drawable.ic_anchors_white))
                setFragment("Anchors")
                tabLayout?.getTabAt(1)?.setIcon(resources.getDrawable(R.drawable.ic_leakers_white))
                tabLayout?.getTabAt(2)?.setIcon(resources.getDrawable(R.drawable.ic_followers_white))
                tabLayout?.getTabAt(3)?.setIcon(resources.getDrawable(R.drawable.ic_hub_white))
            }
        } catch (ex: IllegalStateException) {
            // Fragment not attached to an Activity
        } finally {
        }
    }

    /**
     * Maps a tab title to its pager index in setupViewPager's order; an unknown title leaves the
     * pager where it is.
     */
    fun setFragment(fragmenName: String) {
        when {
            fragmenName.equals("Leaks") -> viewPager?.currentItem = 0
            fragmenName.equals("Leakers") -> viewPager?.currentItem = 1
            fragmenName.equals("Followers") -> viewPager?.currentItem = 2
            fragmenName.equals("Hubs") -> viewPager?.currentItem = 3
            fragmenName.equals("Anchors") -> viewPager?.currentItem = 4
        }
    }

    /**
     * Parses the category JSON cached under SHARE_CATEGORY_LIST and shows it in the given
     * horizontal list. On "success" it adds an "ALL" entry first and builds each image URL as
     * image_link plus the file name, so a base B and "news.png" give B + "news.png". On "fail" it
     * toasts each error message. Parse errors, including a missing cached string, are only logged.
     */
    fun getAllCategory(hlvRecycleView: RecyclerView) {
        try {
            val strcatList = SharedPreferenceHelper.getStringFromSharedPrefernce(
                activity!!.baseContext,
                Constant.SHARE_CATEGORY_LIST, Constant.CAT
            )

            Log.e("Response", strcatList)
            val catListObject = JSONObject(strcatList)
            // The list is replaced, not appended to, so repeated calls do not duplicate entries;
            // the category chooser in initView looks names up in it.
            categoryList = ArrayList()
            if (catListObject.optString("status").equals("success")) {

                val imageBaseUrl = catListObject.optString("image_link")
                val outerArray = catListObject.optJSONArray("cat")

                // Leading entry that stands for all categories
                categoryList?.add(Category("ALL", "ALL", "All", "ALL"))

                // optJSONArray returns null when "cat" is missing; the length() call then throws,
                // and the outer catch only logs it.
                for (index in 0 until outerArray.length()) {
                    val categoryObject = outerArray.getJSONObject(index)
                    val categoryID = categoryObject.optString("_id")
                    val categoryName = categoryObject.optString("name")
                    val categoryImage = categoryObject.optString("image_name")
                    val categotyWhiteImage = categoryObject.optString("white_image_name")


                    categoryList?.add(
                        Category(
                            categoryID,
                            categoryName,
                            imageBaseUrl + categoryImage,
                            imageBaseUrl + categotyWhiteImage
                        )
                    )
                }

                if (categoryList != null && categoryList!!.size > 0) {

                    hlvRecycleView.adapter =
                        CategoryAdapter(
                            activity!!.baseContext,
                            categoryList!!,
                            CategoryListener(
                                this
                            )
                        )
                }
            } else if (catListObject.optString("status").equals("fail")) {
                try {
                    val errorObjectArray = catListObject.optJSONArray("errors")
                    for (i in 0 until errorObjectArray.length()) {
                        val errorObject = errorObjectArray.optJSONObject(i)
                        Toast.makeText(
                            activity?.baseContext,
                            errorObject.optString("msg"),
                            Toast.LENGTH_LONG
                        ).show()
                    }
                } catch (localException: JSONException) {
                    localException.printStackTrace()
                }

            }

        } catch (localException: JSONException) {
            localException.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Removes the fused updates, disconnects the socket and removes its connection listeners, then
     * calls the child map fragment's onDestroy directly, ignoring any RuntimeException it throws.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (mFusedLocationClient != null) {
            mFusedLocationClient?.removeLocationUpdates(mLocationCallback)
        }
        if (mSocket != null) {
            mSocket?.disconnect()
            mSocket?.off(Socket.EVENT_CONNECT, onConnect)
            mSocket?.off(Socket.EVENT_DISCONNECT, onDisconnect)
            mSocket?.off(Socket.EVENT_CONNECT_ERROR, onConnectError)
            mSocket?.off(Socket.EVENT_CONNECT_TIMEOUT, onConnectError)
        }
        try {
            if (mFragment != null) {
                mFragment?.onDestroy()
            }
        } catch (e: RuntimeException) {
        }
    }

    /**
     * Scales by display density and rounds: 10 dp at density 2.75 gives 27.5, which rounds to 28.
     * Without a context, displayMetrics is null and the !! throws.
     */
    fun dpToPx(dp: Int): Int {
        val displayMetrics = context?.resources?.displayMetrics
        return Math.round(dp * (displayMetrics?.density!!))
    }

    /**
     * Creates fresh instances of the five tab fragments and a new adapter on the child fragment
     * manager each time it is called. The order of addFragment calls fixes the indices 0 to 4 that
     * setFragment, the tab icon array and the page listener rely on.
     */
    fun setupViewPager(viewPager: ViewPager) {
        try {
            leaksFragment = LeaksFragment()
            leakersFragment = LeakersFragment()
            followersFragment = FollowersFragment()
            hubsFragment = HubsFragment()
            anchorsFragment = AnchorsFragment()

            val adapter = Adapter(childFragmentManager)
            adapter.addFragment(leaksFragment!!, "Leaks")
            adapter.addFragment(leakersFragment!!, "Leakers")
            adapter.addFragment(followersFragment!!, "Followers")
            adapter.addFragment(hubsFragment!!, "Hubs")
            adapter.addFragment(anchorsFragment!!, "Anchors")


            viewPager.adapter = adapter
            // Keeps one page on each side of the current one alive.
            viewPager.offscreenPageLimit = 1

            viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }


                override fun onPageSelected(position: Int) {

                    // Only the Leaks page (index 0) shows the category picker; each other page
                    // hides it.
                    if (position == 0) {
                        view!!.findViewById<FrameLayout>(R.id.categoryFrameLayout).visibility =
                            View.VISIBLE
                    } else if (position == 1) {
                        view!!.findViewById<FrameLayout>(R.id.categoryFrameLayout).visibility =
                            View.GONE
                    } else if (position == 2) {
                        view!!.findViewById<FrameLayout>(R.id.categoryFrameLayout).visibility =
                            View.GONE
                    } else if (position == 3) {
                        view!!.findViewById<FrameLayout>(R.id.categoryFrameLayout).visibility =
                            View.GONE
                    } else if (position == 4) {
                        view!!.findViewById<FrameLayout>(R.id.categoryFrameLayout).visibility =
                            View.GONE
                    }
                }


                override fun onPageScrollStateChanged(state: Int) {
                }

            })

        } catch (e: IllegalStateException) {
        }
    }


    /**
     * Requests updates every 1000 ms at balanced power accuracy, delivered to onLocationChanged;
     * without fine location permission nothing is requested. onResume calls this again for a
     * client that is still connected, to restore the updates onPause removed.
     */
    override fun onConnected(bundle: Bundle?) {
        mLocationRequest = LocationRequest()
        mLocationRequest?.run {
            interval = 1000
            fastestInterval = 1000
            priority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY
        }

        try {
            if (ContextCompat.checkSelfPermission(
                    activity!!.baseContext,
                    Manifest.permission.ACCESS_FINE_LOCATION

                ) == PackageManager.PERMISSION_GRANTED
            ) {

                LocationServices.FusedLocationApi.requestLocationUpdates(
                    mGoogleApiClient,
                    mLocationRequest,
                    this
                )
            }
        } catch (localException: Exception) {
        }
    }

    /**
     * Pager adapter over two parallel lists, where index i gives both the fragment and its tab
     * title; addFragment adds to both at once so they stay the same length.
     */
    class Adapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        private val mFragmentList = ArrayList<Fragment>()
        private val mFragmentTitleList = ArrayList<String>()

        override fun getPageTitle(position: Int): CharSequence? {
            return mFragmentTitleList[position]
        }

        override fun getItem(position: Int): Fragment {
            return mFragmentList[position]
        }

        fun addFragment(fragment: Fragment, title: String) {
            this.mFragmentList.add(fragment)
            this.mFragmentTitleList.add(title)
        }

        override fun getCount(): Int {
            return this.mFragmentList.size
        }
    }

    /**
     * Main handler for fused updates while mLocationUpdateFlag is set. It records the fix, centres
     * the camera on the first fix only, reports the fix to the socket, saves it to preferences,
     * redraws the user's marker, rebuilds the tabs once, and performs a pending jump to a leak or
     * hub position.
     */
    override fun onLocationChanged(location: Location) {
        if(mLocationUpdateFlag) {
            mLastLocation = location
            if (mCurrLocationMarker != null) {
                mCurrLocationMarker!!.remove()
            }

            mLatLng = LatLng(location.latitude, location.longitude)

            // The loading dialog is closed here only when no leak or hub jump is pending;
            // otherwise the jump below closes it. A null LEAK_HUB_ID matches neither test, so the
            // dialog is not hidden on this path.
            if (Constant.LEAK_HUB_ID?.length == 0 || Constant.LEAK_HUB_ID.equals("null", ignoreCase = true)) {
                hideProgressDialog()
            }
            // markerFlag makes the automatic centring happen once per fragment instance; later
            // fixes leave the camera where the user put it.
            if (markerFlag) {
                mGoogleMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(mLatLng, 14.0f))
                markerFlag = false
            }

            // Reports the fix to the socket as a "location" event, built by getJson with radius
            // "50".
            mSocket?.emit("location", getJson(location.latitude, location.longitude, "50"))
            try {
                // Written to both SHARE_LEAKS_LIST_LAT_LNG, which the search reads, and
                // SHARE_LAST_LAT_LNG, which initView reads for the first camera position on the
                // next start.
                SharedPreferenceHelper.addStringInSharedPreference(activity!!.baseContext, Constant.SHARE_LEAKS_LIST_LAT_LNG, Constant.LAT, location.latitude.toString())
                SharedPreferenceHelper.addStringInSharedPreference(activity!!.baseContext, Constant.SHARE_LEAKS_LIST_LAT_LNG, Constant.LNG, location.longitude.toString())
                SharedPreferenceHelper.addStringInSharedPreference(activity!!.baseContext, Constant.SHARE_LAST_LAT_LNG, Constant.LAT, location.latitude.toString())
                SharedPreferenceHelper.addStringInSharedPreference(activity!!.baseContext, Constant.SHARE_LAST_LAT_LNG, Constant.LNG, location.longitude.toString())
            } catch (e: KotlinNullPointerException) {
            }

            if (mLatLng != null) {
                if (userProfilePic != null && userProfilePic!!.length > 0 && mLatLng != null) {
                    try {
                        // Ion fetches and decodes the image in the background and the marker is
                        // added once it is ready. If loading fails, no marker is added for this fix.
                        val markerLatLng = mLatLng!!
                        Ion.with(context)
                                .load(userProfilePic)
                                .asBitmap()
                                .setCallback { e, myBitmap ->
                                    if (e == null && myBitmap != null && activity != null) {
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
                            // Without a photo URL the marker uses a gendered drawable; a gender
                            // other than Male or Female adds no marker.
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

            // The tabs are rebuilt once per fragment instance, on the first fix handled.
            if(refreshPullUpMenoOnceFlag) {
                refreshFragment()
                refreshPullUpMenoOnceFlag = false
            }

            try {
                // The elvis binds before the comparison, so a null id counts as length 0 and no
                // jump happens. With an id and a target position set, it zooms to 17 there, clears
                // the id so the jump is not repeated and closes the loading dialog.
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
     * Renders the custom marker layout with the given image into an ARGB_8888 bitmap of the
     * layout's own measured size. The view is measured unconstrained and laid out at the origin so
     * draw() has a size. If a TypeCastException stops the bitmap being created, the final !!
     * throws.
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
            // SRC_IN keeps the source only where the destination has alpha, so on the new
            // transparent bitmap this white fill leaves it transparent before the background and
            // view are drawn.
            canvas.drawColor(Color.WHITE, PorterDuff.Mode.SRC_IN)
            val drawable = customMarkerView.background
            drawable?.draw(canvas)
            customMarkerView.draw(canvas)
        } catch (e: TypeCastException) {
        }
        return returnedBitmap!!
    }

    /**
     * Same rendering as the Bitmap overload, with a drawable resource as the image.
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

    override fun onMapReady(googleMap : GoogleMap) {
        // All three map fields hold the same map from here on; code that checks one of them for
        // null before this point sees null.
        mmGoogleMap = googleMap
        mGoogleMap = googleMap
        mCurrentGoogleMap = googleMap
        // Leaks and hubs from the "show leaks" replies are drawn through the cluster manager, whose
        // renderer and item listeners open the balloon, the hub dialog and the details screen.
        mClusterManager = ClusterManager(context, googleMap)
        val clusterRenderer = MyClusterRenderer(requireContext(), googleMap, mClusterManager!!)
        mClusterManager?.setRenderer(clusterRenderer)
        mClusterManager?.setOnClusterItemClickListener(TickClusterItemClickListener(this, clusterRenderer))
        mClusterManager?.setOnClusterItemInfoWindowClickListener(MapFragmentClusterClickListener(this, clusterRenderer))
        // The map's marker, info window and camera idle events go to the cluster manager; camera
        // idle is how it re-clusters after the zoom changes.
        googleMap.setOnMarkerClickListener(mClusterManager)
        googleMap.setOnInfoWindowClickListener(mClusterManager)
        googleMap.setOnCameraIdleListener(mClusterManager)
        // Draws whatever is already in myLeaksList; while that list is empty, addPersonItems keeps
        // retrying every second.
        addPersonItems()

        try {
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
        // Each camera change measures how far the centre moved since the last request. More than
        // 10 miles records the new centre and sends "show leaks" for it with radius "50" and
        // filterCategoryId. From the initial 0.0/0.0 almost any real position is farther than 10
        // miles, so the first change sends a request; the else branch only records a centre within
        // 10 miles of 0,0.
        mGoogleMap?.setOnCameraChangeListener { cameraPosition: CameraPosition ->
            Log.i("centerLat", cameraPosition.target.latitude.toString())
            Log.i("centerLong", cameraPosition.target.longitude.toString())
            // Example: moving from latitude 40.0 to 40.1 on the same meridian is about 6.9 miles
            // and sends nothing; moving to 40.2 is about 13.8 miles and sends a request.
            if (distance(lastCenterLat, lastCenterLng, cameraPosition.target.latitude, cameraPosition.target.longitude) > 10) {
                lastCenterLat = cameraPosition.target.latitude
                lastCenterLng = cameraPosition.target.longitude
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

        countDownTimerMap = object : CountDownTimer(30000, 1000) {
            override fun onTick(milliSecond: Long) {
            }
            override fun onFinish() {
            }
        }.start()
    }

    /**
     * Builds the "location" payload with the coordinates as strings, e.g. lat "40.1", lng "-74.0"
     * and radius "50", and also prints it to standard output.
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
     * Same as getJson plus "category"; org.json's put with a null value removes the key, so a null
     * radius or category is left out of the payload.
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

    /**
     * Only the result for REQUEST_CODE_FOR_PERMISSIONS (1) is handled. On a grant it builds the
     * location client if none exists; when denied with both rationales false, it offers a snackbar
     * that opens this app's system settings page.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_CODE_FOR_PERMISSIONS) {
            // An empty grantResults, as when the request is interrupted, throws at index 0.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (activity?.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED && activity?.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    if (mGoogleApiClient == null) {
                        buildGoogleApiClient()
                    }
                    mGoogleMap?.isMyLocationEnabled = false
                }

            } else {
                //Handle permission denial
                if (!shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION)
                        && !shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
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


    /**
     * The passed location is overwritten by the network provider's last known fix whenever fine
     * permission is granted, even when that fix is null. mLatLng is set only once the map exists,
     * and any exception leaves the fields as they were at that point.
     */
    private fun getCurrentLocation(location: Location?) {
        try {
            mLastLocation = location

            if (locationManager != null) {
                if (ContextCompat.checkSelfPermission(activity!!.baseContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    mLastLocation = locationManager?.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
                }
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

    /**
     * Collapses an expanded panel unless a leak edit asked for it to stay open, then clears that
     * one-shot flag. It also prompts for GPS when it is off, re-enables fix handling, shows the
     * loading dialog and asks the server for the hub check-in status. An exception in that block
     * skips the rest of it.
     */
    override fun onResume() {
        super.onResume()
        try {
            if (mLayout != null)
                // Constant.EDIT_LEAK_PULL_UP_FLAG is cleared right after, so it keeps the panel
                // open for one resume only.
                if (!Constant.EDIT_LEAK_PULL_UP_FLAG && mLayout?.panelState == SlidingUpPanelLayout.PanelState.EXPANDED)
                    mLayout?.panelState = SlidingUpPanelLayout.PanelState.COLLAPSED
            Constant.EDIT_LEAK_PULL_UP_FLAG = false
            statusOfGPS = locationManager!!.isProviderEnabled(LocationManager.GPS_PROVIDER)
            if (mDialogGPS != null)
                if (mDialogGPS!!.isShowing)
                    mDialogGPS!!.dismiss()
            if (!statusOfGPS) {
                startActivity(Intent(activity, GpsOnOff::class.java))
                mapFlag = true
            }
            mLocationUpdateFlag = true
            userId = SharedPreferenceHelper.getStringFromSharedPrefernce(activity?.baseContext, Constant.SHARE_LOGIN_DETAILS, Constant.LOGIN_SHARE_USER_ID!!)
            showProgressDialog()
            if (accessToken != null)
                getCheckInOutStatus(accessToken!!)

        } catch (ex: Exception) {

        }
        if (searchA != null && searchA != null)
            searchA?.clearFocus()
        onPauseFlag = true

        registerReceiverGPS()
        emptyFlag = 5
        // Restores the updates onPause removed, when the client is still connected.
        if (mGoogleApiClient?.isConnected == true) {
            onConnected(null)
        }
        // Broadcasts "unreadCountAction" with unreadCount-leak="unreadCount-leak" on every resume;
        // no receiver in this class listens for it.
        val intent = Intent("unreadCountAction")
        intent.action = "unreadCountAction"
        intent.putExtra("unreadCount-leak", "unreadCount-leak")
        context?.let { LocalBroadcastManager.getInstance(it).sendBroadcast(intent) }

    }


    /**
     * Tears down any existing client before building a new one, removing its updates first while
     * it is still connected, so repeated calls from onMapReady and the permission result leave one
     * client. connect() is asynchronous and ends in onConnected or onConnectionFailed.
     */
    @Synchronized
    protected fun buildGoogleApiClient() {
        if (mGoogleApiClient != null) {
            if (mGoogleApiClient!!.isConnected) {
                LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this)
            }
            mGoogleApiClient?.disconnect()
            mGoogleApiClient = null
        }
        mGoogleApiClient = GoogleApiClient.Builder(activity!!.baseContext)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API).build()
        mGoogleApiClient?.connect()
    }

    /**
     * Removes what initView registered: the platform GPS receiver, location updates, socket
     * listeners, the child map, all local receivers, the GPS status listener and any
     * addPersonItems retry still waiting. The shared socket is also disconnected.
     */
    override fun onDestroyView() {
        try {
            // Unregistering a receiver that is not registered throws, which the catch absorbs.
            if (gpsReceiver != null)
                context?.unregisterReceiver(gpsReceiver)
        } catch (e: Exception) {

        }
        super.onDestroyView()
        mFusedLocationClient?.removeLocationUpdates(mLocationCallback)

        if (mSocket != null) {
            mSocket!!.disconnect()
            mSocket!!.off(Socket.EVENT_CONNECT, onConnect)
            mSocket!!.off(Socket.EVENT_DISCONNECT, onDisconnect)
            mSocket!!.off(Socket.EVENT_CONNECT_ERROR, onConnectError)
            mSocket!!.off(Socket.EVENT_CONNECT_TIMEOUT, onConnectError)
            mSocket!!.off("add user", addUserListener)
            showLeaksListener?.let { mSocket!!.off("show leaks", it) }
        }
        mFragment?.onDestroy()
        context?.let {
            val localBroadcastManager = LocalBroadcastManager.getInstance(it)
            localBroadcastManager.unregisterReceiver(receiverFollowUnfollow)
            localBroadcastManager.unregisterReceiver(receiverCategory)
            localBroadcastManager.unregisterReceiver(receiverLeak)
            localBroadcastManager.unregisterReceiver(receiverEditLeak)
            localBroadcastManager.unregisterReceiver(followUnfollowOtherProfile)
            for (receiver in localReceivers) {
                localBroadcastManager.unregisterReceiver(receiver)
            }
        }
        // Cleared so a rebuilt view, which registers new receivers through keepLocal, starts with
        // an empty list.
        localReceivers.clear()
        gpsStatusListener?.let { locationManager?.removeGpsStatusListener(it) }
        gpsStatusListener = null
        retryHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Unregisters the receiver from registerReceiverGPS and nulls the field, so the next onPause
     * or onResume registers a new one.
     */
    override fun onStop() {
        if (yourReceiver != null) {
            context?.unregisterReceiver(yourReceiver)
            yourReceiver = null
        }
        super.onStop()
        mFragment?.onStop()
    }


    /**
     * Runs asynchronously; the response goes to SearchLeaksLeakersCallback, which is given this
     * fragment.
     */
    fun searchLeaksLeakers(accessToken: String, keyword: String, lastLat: String, lastLng: String, selectedRadius: String, selectedCategoryId: String) {
        RetrofitUtil.retrofit(Constant.BASE_URL).SearchLeaksLeakers(accessToken, keyword, lastLat, lastLng, selectedRadius, selectedCategoryId).enqueue(SearchLeaksLeakersCallback(this))

    }


    /**
     * Reuses one indeterminate dialog that cannot be cancelled by the user; creating it needs the
     * fragment's context, so the first call must come while attached.
     */
    fun showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog(context)
            mProgressDialog!!.setMessage(getString(R.string.loading))
            mProgressDialog!!.isIndeterminate = true
        }
        mProgressDialog!!.show()
        mProgressDialog?.setCancelable(false)
    }

    /**
     * Dismisses only when showing, so repeated calls do nothing.
     */
    fun hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog?.isShowing!!) {
            mProgressDialog!!.dismiss()
        }
    }


    /**
     * fun for check internet connection
     */
    protected fun isNetworkAvailable(): Boolean {

        try {
            // Returns true only when an active network exists and reports itself connected.
            val connectivityManager = activity?.baseContext?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetworkInfo = connectivityManager.activeNetworkInfo
            return activeNetworkInfo != null && activeNetworkInfo.isConnected

        } catch (e: TypeCastException) {
            return false
        }

    }

    // Shows a hub's details in a dialog over the map, with check-in/out and a link to the hub's details screen.
    fun customHubDialogInfoWindow(hubId: String, title: String, image: String, locationName: String, owner: String, member: String, locationModel: LocationModel, userList: List<HubUsersModel>) {
        // A new dialog is built on each call; the hubLeaksRecycleView and hubLeakersRecycleView
        // fields end up pointing at the latest dialog's lists.
        val dialog= Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setContentView(R.layout.custom_hub_info_window_layout)

        hubLeaksRecycleView = dialog.findViewById(R.id.hubLeaksRecycleView) as RecyclerView
        hubLeakersRecycleView = dialog.findViewById(R.id.hubLeakersRecycleView) as RecyclerView
        val hubNameTextView = dialog.findViewById(R.id.hubNameTextView) as TextView
        val hubLocationNameTextView = dialog.findViewById(R.id.hubLocationNameTextView) as TextView
        val checkInOutTextView = dialog.findViewById(R.id.checkInOutTextView) as TextView
        val leakerCountTextView = dialog.findViewById(R.id.leakerCountTextView) as TextView
        val leaksCountTextView = dialog.findViewById(R.id.leaksCountTextView) as TextView
        val checkInOutLinearLayout = dialog.findViewById(R.id.checkInOutLinearLayout) as LinearLayout
        val relativeLayout = dialog.findViewById(R.id.relativeLayout) as RelativeLayout
        val hubRoundedImageView = dialog.findViewById(R.id.hubRoundedImageView) as RoundedImageView
        val noLeakImageView = dialog.findViewById(R.id.noLeakImageView) as ImageView
        val noLeakerImageView = dialog.findViewById(R.id.noLeakerImageView) as ImageView

        hubNameTextView!!.text = title
        hubLocationNameTextView!!.text = locationName

        hubLeaksRecycleView?.setHasFixedSize(true)
        val leaksLayoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        hubLeaksRecycleView?.layoutManager = leaksLayoutManager

        hubLeakersRecycleView?.setHasFixedSize(true)
        val leakersLayoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        hubLeakersRecycleView?.layoutManager = leakersLayoutManager

        if (image.isNotEmpty()) {
            Glide.with(context!!).asBitmap().load(image).placeholder(R.drawable.ic_placeholder).listener(object : RequestListener<Bitmap>{
                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean {
                    return false
                }

                override fun onResourceReady(resource: Bitmap?, model: Any?, target: Target<Bitmap>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                    return false
                }

            }).into(hubRoundedImageView)
        }

        // The label offers the opposite of the current membership: "false" offers check-in, any
        // other value offers check-out.
        if (locationModel.member.equals("false",true)){
            checkInOutTextView.setText(R.string.checkIntoHubStr)
        }else {
            checkInOutTextView.setText(R.string.checkOutHubStr)
        }

        // Check-in or check-out runs only with a known location, because the server call sends
        // mLastLocation's coordinates. Constant.CHECK_IN_OUT_HUB_ID is set first so the check-in
        // icon can reopen this hub. A member value other than "true" or "false" does nothing.
        checkInOutLinearLayout!!.setOnClickListener {
            if (locationModel.member.equals("false",true) && mLastLocation != null) {
                showProgressDialog()
                dialog.dismiss()
                Constant.CHECK_IN_OUT_HUB_ID = hubId
                checkInOut(accessToken,hubId,"in",checkInOutTextView,locationModel,mLastLocation?.latitude,mLastLocation?.longitude)
            }else{
                if (locationModel.member.equals("true",true) && mLastLocation != null) {
                    showProgressDialog()
                    dialog.dismiss()
                    Constant.CHECK_IN_OUT_HUB_ID = hubId
                    checkInOut(accessToken,hubId,"out",checkInOutTextView,locationModel,mLastLocation?.latitude,mLastLocation?.longitude)
                }
            }
        }

        // Tapping the hub header stores the hub's id, name, image, place and membership, recentres
        // the map when permitted, closes the dialog, stores the user's role and opens
        // HubDetailsActivity.
        relativeLayout?.setOnClickListener {

            SharedPreferenceHelper.addStringInSharedPreference(activity,Constant.SHARE_HUB_DETAILS_DATA, Constant.HUB_ID,hubId)

            SharedPreferenceHelper.addStringInSharedPreference(activity,Constant.SHARE_HUB_POST, Constant.HUB_ID,hubId)

            SharedPreferenceHelper.addStringInSharedPreference(activity,Constant.SHARE_HUB_DETAILS_DATA, Constant.HUB_NAME,title)

            SharedPreferenceHelper.addStringInSharedPreference(activity,Constant.SHARE_HUB_DETAILS_DATA, Constant.HUB_IMAGE,image)

            SharedPreferenceHelper.addStringInSharedPreference(activity,Constant.SHARE_HUB_DETAILS_DATA, Constant.HUB_LOCATION_NAME,locationName)

            SharedPreferenceHelper.addStringInSharedPreference(activity,Constant.SHARE_HUB_DETAILS_DATA, Constant.HUB_MEMBER_STATUS,locationModel.member)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (activity?.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED && activity?.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    if (mLatLng != null) {

                        if (mGoogleMap != null) {
                            val cameraUpdate: CameraUpdate
                            cameraUpdate = CameraUpdateFactory.newLatLngZoom(mLatLng!!, 14f)
                            mGoogleMap?.moveCamera(cameraUpdate)
                            if (lastMarkerView != null) {
                                lastMarkerView?.hideInfoWindow()
                            }
                            if (profileCircleImageView != null && profileCircleImageView?.visibility == View.GONE) {
                                profileCircleImageView?.visibility = View.VISIBLE
                            }
                        }
                    }
                }
            }
            dialog.dismiss()

            // Role letter: owner wins over member and member over admin; with none of them an
            // empty string is stored.
            var borderColor = ""

            if (locationModel.owner.equals("true",true)) {
                borderColor = "C"
            }else{
                if (locationModel.member.equals("true",true)) {
                    borderColor = "M"
                }else{
                    if (locationModel.admin.equals("true",true)) {
                        borderColor = "A"
                    }
                }
            }

            SharedPreferenceHelper.addStringInSharedPreference(activity,Constant.SHARE_LEAK_TYPE,Constant.HUB_ROLE,borderColor)

            startActivity(Intent(activity, HubDetailsActivity::class.java))

        }

        // Counts and lists are filled only when there are entries; otherwise the empty-state image
        // shows and the list is hidden.
        if (locationModel.leakList != null && locationModel.leakList.size > 0) {
            noLeakImageView.visibility = View.GONE
            hubLeaksRecycleView?.visibility = View.VISIBLE
            leaksCountTextView?.text = locationModel.leakList.size.toString()
            if (hubLeaksRecycleView != null) {
                hubLeaksRecycleView?.adapter = HubLeaksAdapter(activity?.baseContext!!, locationModel.leakList as ArrayList<HubUsersModel>, object : HubLeaksAdapter.BtnClickListener {
                    override fun onBtnClick(position: Int) {
                    }
                },"Leak")
            }
        }else{
            noLeakImageView.visibility = View.VISIBLE
            hubLeaksRecycleView?.visibility = View.GONE
        }

        // The leaker count and list come from the userList argument, not from the location model.
        if (userList.size > 0) {
            noLeakerImageView.visibility = View.GONE
            hubLeakersRecycleView?.visibility = View.VISIBLE
            leakerCountTextView?.text = userList.size.toString()
            if (hubLeakersRecycleView != null) {
                hubLeakersRecycleView?.adapter = HubLeakersAdapter(activity?.baseContext!!, userList as ArrayList<HubUsersModel>, object : HubLeakersAdapter.BtnClickListener {
                    override fun onBtnClick(position: Int) {
                    }
                })
            }
        }else{
            noLeakerImageView.visibility = View.VISIBLE
            hubLeakersRecycleView?.visibility = View.GONE
        }

        // On cancel, hides the last info window and shows the profile image again; on API 23 and
        // above only with both location permissions, and in all cases only with a known fix and a
        // ready map.
        dialog.setOnCancelListener {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (activity?.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED && activity?.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    if (mLatLng != null) {
                        if (mGoogleMap != null) {
                            if (lastMarkerView != null) {
                                lastMarkerView?.hideInfoWindow()
                            }
                            if (profileCircleImageView != null && profileCircleImageView?.visibility == View.GONE) {
                                profileCircleImageView?.visibility = View.VISIBLE
                            }
                        }
                    }
                }
            } else {
                if (mLatLng != null) {
                    if (mGoogleMap != null) {
                        if (lastMarkerView != null) {
                            lastMarkerView?.hideInfoWindow()
                        }
                        if (profileCircleImageView != null && profileCircleImageView?.visibility == View.GONE) {
                            profileCircleImageView?.visibility = View.VISIBLE
                        }
                    }
                }
            }
        }

        // Same restore on any dismissal, including the dismiss() calls made by the buttons above.
        dialog.setOnDismissListener {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (activity?.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED && activity?.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    if (mLatLng != null) {
                        if (mGoogleMap != null) {
                            if (lastMarkerView != null) {
                                lastMarkerView?.hideInfoWindow()
                            }
                            if (profileCircleImageView != null && profileCircleImageView?.visibility == View.GONE) {
                                profileCircleImageView?.visibility = View.VISIBLE
                            }
                        }
                    }
                }
            } else {
                if (mLatLng != null) {
                    if (mGoogleMap != null) {
                        if (lastMarkerView != null) {
                            lastMarkerView?.hideInfoWindow()
                        }
                        if (profileCircleImageView != null && profileCircleImageView?.visibility == View.GONE) {
                            profileCircleImageView?.visibility = View.VISIBLE
                        }
                    }
                }
            }
        }

        dialog.setOnCancelListener {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (activity?.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED && activity?.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    if (mLatLng != null) {
                        if (mGoogleMap != null) {
                            if (lastMarkerView != null) {
                                lastMarkerView?.hideInfoWindow()
                            }
                            if (profileCircleImageView != null && profileCircleImageView?.visibility == View.GONE) {
                                profileCircleImageView?.visibility = View.VISIBLE
                            }
                        }
                    }
                }
            } else {
                if (mLatLng != null) {
                    if (mGoogleMap != null) {
                        if (lastMarkerView != null) {
                            lastMarkerView?.hideInfoWindow()
                        }
                        if (profileCircleImageView != null && profileCircleImageView?.visibility == View.GONE) {
                            profileCircleImageView?.visibility = View.VISIBLE
                        }
                    }
                }
            }
        }

        dialog.setOnDismissListener {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (activity?.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED && activity?.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    if (mLatLng != null) {
                        if (mGoogleMap != null) {
                            if (lastMarkerView != null) {
                                lastMarkerView?.hideInfoWindow()
                            }
                            if (profileCircleImageView != null && profileCircleImageView?.visibility == View.GONE) {
                                profileCircleImageView?.visibility = View.VISIBLE
                            }
                        }
                    }
                }
            } else {
                if (mLatLng != null) {
                    if (mGoogleMap != null) {
                        if (lastMarkerView != null) {
                            lastMarkerView?.hideInfoWindow()
                        }
                        if (profileCircleImageView != null && profileCircleImageView?.visibility == View.GONE) {
                            profileCircleImageView?.visibility = View.VISIBLE
                        }
                    }
                }
            }
        }

        dialog.show()
    }

    /**
     * Sends the check-in ("in") or check-out ("out") with the coordinates as text; a null
     * coordinate is sent as "null". On success it flips the dialog label and the model's member
     * flag and writes the hub id, membership and HUB_CHECK_IN_OUT status that the post button and
     * check-in icon read.
     */
    fun checkInOut(accessToken: String?, hubId: String?, status: String?, checkInOutTextView: TextView, list: LocationModel, latitude: Double?, longitude: Double?) {
        val call = RetrofitUtil.retrofit(Constant.BASE_URL).HubCheckInOut(accessToken, hubId, status, latitude.toString(), longitude.toString())
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {

                // A non-2xx response skips all handling, so the loading dialog stays up.
                if (response.isSuccessful) {
                    try {
                        val responseString = response.body()!!.string()
                        Log.e("Response", responseString)
                        val jsonObject = JSONObject(responseString)
                        if (jsonObject.optString("status").equals("success")) {
                            // Closes the loading dialog unless a leak or hub jump is still
                            // pending.
                            if (Constant.LEAK_HUB_ID?.length == 0 || Constant.LEAK_HUB_ID.equals("null", ignoreCase = true)){
                                hideProgressDialog()
                            }
                            if (status.equals("in", ignoreCase = true)) {
                                checkInOutTextView.setText(R.string.checkOutHubStr)
                                list.member = "true";
                                SharedPreferenceHelper.addStringInSharedPreference(activity, Constant.SHARE_HUB_DETAILS_DATA, Constant.HUB_ID, hubId)
                                SharedPreferenceHelper.addStringInSharedPreference(activity, Constant.SHARE_HUB_POST, Constant.HUB_ID, hubId)
                                SharedPreferenceHelper.addStringInSharedPreference(activity, Constant.SHARE_HUB_DETAILS_DATA, Constant.HUB_MEMBER_STATUS, list.member)
                                SharedPreferenceHelper.addStringInSharedPreference(activity, Constant.SHARE_LEAK_TYPE, Constant.HUB_ROLE, list.member)
                                if (list.member.equals("true", ignoreCase = true)) {
                                    SharedPreferenceHelper.addStringInSharedPreference(activity, Constant.SHARE_HUB_POST, Constant.HUB_ROLE, "M")
                                }
                                checkInOutCircleImageView?.visibility = View.VISIBLE

                                SharedPreferenceHelper.addStringInSharedPreference(activity, Constant.HUB_CHECK_IN_OUT_STATUS, Constant.HUB_CHECK_IN_OUT, "true")
                            } else if (status.equals("out", ignoreCase = true)) {
                                checkInOutTextView.setText(R.string.checkIntoHubStr)
                                list.member="false";
                                SharedPreferenceHelper.addStringInSharedPreference(activity, Constant.SHARE_HUB_DETAILS_DATA, Constant.HUB_MEMBER_STATUS, list.member)
                                SharedPreferenceHelper.addStringInSharedPreference(activity, Constant.HUB_CHECK_IN_OUT_STATUS, Constant.HUB_CHECK_IN_OUT, "false")

                                checkInOutCircleImageView?.visibility = View.GONE
                                SharedPreferenceHelper.addStringInSharedPreference(activity, Constant.SHARE_HUB_DETAILS_DATA, Constant.HUB_ID, "")
                                // Check-out clears the stored hub id under both keys and hides the
                                // check-in icon.
                                SharedPreferenceHelper.addStringInSharedPreference(activity, Constant.SHARE_HUB_POST, Constant.HUB_ID, "")                            }

                        } else if (jsonObject.optString("status").equals("fail")){
                            try {
                                val jsonArray = jsonObject.optJSONArray("message")
                                // The range 0..length-1 visits every message; an empty array gives
                                // 0..-1, which runs no iteration. A missing "message" array throws
                                // before the dialog is hidden, and the exception is only logged.
                                for (i in 0..jsonArray.length() - 1) {
                                    val message = jsonArray.optJSONObject(i).optString("msg")
                                    Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
                                }
                                if (Constant.LEAK_HUB_ID?.length == 0 || Constant.LEAK_HUB_ID.equals("null", ignoreCase = true)){
                                    hideProgressDialog()
                                }
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            }catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                // Log error here since request failed
                t.printStackTrace()
                try {
                    // The value from RetrofitError.showErrorMessage is shown through toString();
                    // any exception while doing so is ignored.
                    val error = RetrofitError.showErrorMessage(t)
                    hideProgressDialog()
                    Toast.makeText(activity, error.toString(), Toast.LENGTH_SHORT).show()
                } catch (e: Exception) {

                }
            }
        })
    }

    @Throws(NullPointerException::class, JSONException::class, Exception::class)
    fun getCheckInOutStatus(accessToken: String) {
        val call = RetrofitUtil.retrofit(Constant.BASE_URL).getHubChaeckInOutStatus(accessToken)
        call.enqueue(CheckInOutStatusCallback(this))
    }

    /**
     * Replaces the cluster items with the whole of myLeaksList and re-clusters. When the list is
     * empty it clears any drawn markers and schedules itself again in one second, repeating until
     * items exist or onDestroyView removes the callbacks. Before onMapReady the cluster manager is
     * null and these calls do nothing.
     */
    internal fun addPersonItems() {
        if (myLeaksList != null) {
            try {
                if (myLeaksList != null && myLeaksList.size > 0) {
                    mClusterManager?.clearItems()
                    for (i in 0 until myLeaksList.size) {
                        var list = myLeaksList.get(i)
                        mClusterManager?.addItem(list)
                    }
                } else {
                    if (mClusterManager?.markerCollection?.markers != null && mClusterManager?.markerCollection?.markers?.size!! > 0) {
                        mClusterManager?.clearItems()
                    }
                    // Retry once the leak list has been loaded
                    retryHandler.postDelayed(Runnable() {
                        addPersonItems()
                    }, 1000)

                }
                // The cluster manager shows added or removed items only after cluster() runs.
                mClusterManager?.cluster()
            }
            catch (ex: IndexOutOfBoundsException){

            }
        }
    }

    // Haversine distance in miles
    private fun distance(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
        // Earth radius in miles, so the result is in miles. Two points 0.1 degrees of latitude
        // apart on one meridian give a central angle of about 0.0017453 radians, which is about
        // 6.9 miles.
        val earthRadius = 3958.75
        val dLat1 = Math.toRadians(lat2 - lat1)
        val dLng = Math.toRadians(lon2 - lon1)
        val sindLat = Math.sin(dLat1 / 2)
        val sindLng = Math.sin(dLng / 2)
        val a1 = sindLat.pow(2.0) + sindLng.pow(2.0) * Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
        val c1 = 2 * Math.atan2(Math.sqrt(a1), Math.sqrt(1 - a1))
        val dist = earthRadius * c1
        return dist
    }


    override fun onConnectionFailed(connectionResult: ConnectionResult) {}


    override fun onConnectionSuspended(i: Int) {}


    override fun onUserClick(cotegory: Category) {

    }

    // to check the screen  is in ON stage or in OFF Stage
    class ScreenStateReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (Intent.ACTION_SCREEN_ON == intent.action) {
            } else if (Intent.ACTION_SCREEN_OFF == intent.action) {
            }
        }
    }


    /**
     * Draws single leaks and hubs with a category icon picked from the item's image text, and
     * groups as a circle with the count. The three icon generators all get the same ic_circle_64
     * background, so the size tiers differ only in which generator draws them.
     */
    inner class MyClusterRenderer(context: Context, map: GoogleMap,
        clusterManager: ClusterManager<LocationModel>) : DefaultClusterRenderer<LocationModel>(context, map, clusterManager) {

        private val mClusterIconGeneratorBig = IconGenerator(activity)
        private val mClusterIconGeneratorMed = IconGenerator(activity)
        private val mClusterIconGeneratorSml = IconGenerator(activity)


        internal val clusterIconBig = resources.getDrawable(R.drawable.ic_circle_64)
        internal val clusterIconMed = resources.getDrawable(R.drawable.ic_circle_64)
        internal val clusterIconSml = resources.getDrawable(R.drawable.ic_circle_64)

        init {
            setupIconGen(mClusterIconGeneratorBig, clusterIconBig, context)
            setupIconGen(mClusterIconGeneratorMed, clusterIconMed, context)
            setupIconGen(mClusterIconGeneratorSml, clusterIconSml, context)
        }

        /**
         * The TextView takes the id amu_text, which IconGenerator uses to find where to put the
         * text in a custom content view, and it is sized to the drawable so the count sits centred
         * on the circle.
         */
        private fun setupIconGen(generator: IconGenerator, drawable: android.graphics.drawable.Drawable, context: Context) {
            val view: View = TextView(context).also {
                it.id = R.id.amu_text
                it.gravity = Gravity.CENTER
                it.setTextColor(resources.getColor(android.R.color.white))
                it.layoutParams = FrameLayout.LayoutParams(drawable.intrinsicWidth, drawable.intrinsicHeight)
            }

            generator.setContentView(view)
            generator.setBackground(drawable)
        }

        /**
         * Picks the icon before the marker is created, by exact case-sensitive match on
         * item.image; "Emergency" uses the medical drawable.
         */
        override fun onBeforeClusterItemRendered(item: LocationModel?, markerOptions: MarkerOptions?) {
            BitmapDescriptorFactory.defaultMarker(300.0f)
            try {
                // Items without an image, or with an unknown one, get the default hub marker.
                when (item?.image) {
                    "Education" -> markerOptions?.icon(BitmapDescriptorFactory.fromResource(R.drawable.education))
                    "Entertainment" -> markerOptions?.icon(BitmapDescriptorFactory.fromResource(R.drawable.entertainment))
                    "Finance" -> markerOptions?.icon(BitmapDescriptorFactory.fromResource(R.drawable.finance))
                    "Politics" -> markerOptions?.icon(BitmapDescriptorFactory.fromResource(R.drawable.politics))
                    "Fashion" -> markerOptions?.icon(BitmapDescriptorFactory.fromResource(R.drawable.fashion))
                    "Music" -> markerOptions?.icon(BitmapDescriptorFactory.fromResource(R.drawable.music))
                    "News" -> markerOptions?.icon(BitmapDescriptorFactory.fromResource(R.drawable.news))
                    "Food" -> markerOptions?.icon(BitmapDescriptorFactory.fromResource(R.drawable.food))
                    "Art" -> markerOptions?.icon(BitmapDescriptorFactory.fromResource(R.drawable.art))
                    "Drinking" -> markerOptions?.icon(BitmapDescriptorFactory.fromResource(R.drawable.drinking))
                    "Emergency" -> markerOptions?.icon(BitmapDescriptorFactory.fromResource(R.drawable.medical))
                    "Travel" -> markerOptions?.icon(BitmapDescriptorFactory.fromResource(R.drawable.travel))
                    "Sports" -> markerOptions?.icon(BitmapDescriptorFactory.fromResource(R.drawable.sports))
                    "Movies" -> markerOptions?.icon(BitmapDescriptorFactory.fromResource(R.drawable.movies))
                    else -> markerOptions?.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_hub_marker))
                }
            } catch (e: InterruptedException) {
                e.printStackTrace()
            } catch (e: ExecutionException) {
                e.printStackTrace()
            }
        }


        override fun onClusterItemRendered(clusterItem: LocationModel?, marker: Marker?) {
            super.onClusterItemRendered(clusterItem, marker)
        }

        /**
         * Count tiers: more than 20 uses the big generator, 11 to 20 the medium and 2 to 10 the
         * small; 15 items give a medium icon labelled "15".
         */
        override fun onBeforeClusterRendered(cluster: Cluster<LocationModel>,
            markerOptions: MarkerOptions) {
            when {
                cluster.size > 20 -> {
                    markerOptions.icon(BitmapDescriptorFactory.fromBitmap(mClusterIconGeneratorBig.makeIcon(cluster.size.toString())))
                }
                cluster.size > 10 -> {
                    markerOptions.icon(BitmapDescriptorFactory.fromBitmap(mClusterIconGeneratorMed.makeIcon(cluster.size.toString())))
                }
                else -> {
                    markerOptions.icon(BitmapDescriptorFactory.fromBitmap(mClusterIconGeneratorSml.makeIcon(cluster.size.toString())))
                }
            }
        }

        /**
         * Any group of two or more items is drawn as a cluster, which replaces the library's
         * default minimum size.
         */
        override fun shouldRenderAsCluster(cluster: Cluster<LocationModel>): Boolean {
            return cluster.size > 1
        }
    }


    /**
     * TAG labels the socket listener logs; REQUEST_CODE_FOR_PERMISSIONS is the only request code
     * onRequestPermissionsResult handles.
     */
    companion object {
        val TAG = MapFragment::class.java!!.getSimpleName()
        val REQUEST_CODE_FOR_PERMISSIONS = 1
    }

}
