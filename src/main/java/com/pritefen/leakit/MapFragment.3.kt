/*
 * Builds the map screen in one setup pass. That pass reads saved login and last-position values
 * from shared preferences, then binds the map, a sliding filter panel, a tab pager, a category
 * chooser, a distance seek bar and a search list, and wires their listeners. GPS state reaches the
 * fragment two ways, through a system PROVIDERS_CHANGED receiver and a GpsStatus listener, and
 * both can send the user to GpsOnOff or finish a deferred post. A socket.io socket gets connect
 * handlers and an "add user" emit, so userId must be loaded before that step. Inline receivers and
 * the GPS listener are tracked through keepLocal and keepGps so onDestroyView can remove them.
 */
package com.pritefen.leakit

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.location.GpsStatus
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.preference.PreferenceManager
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.SearchView
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationListener
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelSlideListener
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState
import com.pritefen.leakit.Activity.GlobalUserSearchActivity
import com.pritefen.leakit.Activity.HubDetailsActivity
import com.pritefen.leakit.Activity.HubPostActivity
import com.pritefen.leakit.Activity.InboxChatActivity
import com.pritefen.leakit.Activity.PostActivity
import com.pritefen.leakit.Adapter.ChooseCategoryAdapter
import com.pritefen.leakit.Adapter.ListViewAdapter
import com.pritefen.leakit.Constants.Constant
import com.pritefen.leakit.Helper.GpsOnOff
import com.pritefen.leakit.Helper.SharedPreferenceHelper
import com.pritefen.leakit.Helper.SocketApplication
import com.pritefen.leakit.Model.SearchModel

import de.hdodenhof.circleimageview.CircleImageView

import io.socket.client.Socket
import io.socket.emitter.Emitter

import org.json.JSONException
import org.json.JSONObject

import java.util.ArrayList
import java.util.concurrent.ExecutionException

/**
 * Map screen: sets up the map, the sliding panel, the tabs, the category
 * chooser, the GPS checks and the broadcast receivers when the view is
 * initialised.
 */
class MapFragment : Fragment(), OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener, LocationListener, UserClickCallbacks, SearchView.OnQueryTextListener, GoogleMap.OnMarkerDragListener {

    /**
     * Map fragment found in the layout or created in initView; gpsReceiver uses it to ask for the
     * map again when the provider state changes.
     */
    private var mFragment: SupportMapFragment? = null

    /**
     * Holds childFragmentManager, because the map fragment is nested inside this fragment's own
     * layout.
     */
    private var fragmentManager: FragmentManager? = null
    private var mapContainer: CoordinatorLayout? = null
    /**
     * Points to the same SlidingUpPanelLayout as the local slidingLayout in initView.
     */
    private var mLayout: SlidingUpPanelLayout? = null
    /**
     * Gender string read from the login preferences during setup.
     */
    private var gender: String? = null

    /**
     * Socket shared by the connect handlers and the setup block; all of them force-unwrap it, so
     * they rely on it being set before the socket connects.
     */
    internal var mSocket: Socket? = null
    private var mLastLocation: Location? = null

    /**
     * Starts true and is set false in initView only when both stored coordinates are non-null and
     * non-empty.
     */
    private var gpsFlag = true

    private var indexImageView: ImageView? = null
    internal var progressBar: ProgressBar? = null
    private var searchImageView: ImageView? = null
    internal var profileCircleImageView: CircleImageView? = null
    internal var checkInOutCircleImageView: CircleImageView? = null
    private var hlvRecycleView: RecyclerView? = null
    private var postFloatingActionButton: FloatingActionButton? = null
    private var expandCollapseImageView: ImageView? = null
    /**
     * Reset to 0 in initView together with Constant.mapRefreshCount, so each new view starts
     * counting from zero.
     */
    private var mapRefreshCount: Int = 0
    private var mMapView: View? = null
    /**
     * The recenter button acts only when both this and mLatLng are non-null.
     */
    private var mGoogleMap: GoogleMap? = null

    // GPS Status
    private var statusOfGPS: Boolean = false
    /**
     * GPS dialog, checked before GpsOnOff is launched so a second prompt is not stacked on a
     * showing one, and dismissed once GPS is on.
     */
    private var mDialogGPS: Dialog? = null
    /**
     * Assigned in initView; gpsReceiver force-unwraps it, so that receiver must not fire before
     * initView has run.
     */
    private var locationManager: LocationManager? = null
    private var accessToken: String? = null
    internal var userProfilePic: String? = null
    internal var userId: String? = null
    /**
     * Stored latitude string, or null when the preference is missing or holds the literal text
     * "null".
     */
    private var lat: String? = null
    private var lng: String? = null
    /**
     * Camera target for the recenter button, zoomed to level 14.
     */
    internal var mLatLng: LatLng? = null
    /**
     * The marker whose info window is closed when the user recenters the map.
     */
    internal var lastMarkerView: Marker? = null
    /*
     *   Need to set flag = true when user come first time or GPS off
     */
    private var mapFlag = true
    /**
     * Set back to true on every initView call.
     */
    private var refreshFlag = true
    /**
     * Forced to true during each setup.
     */
    private var mLocationUpdateFlag = true

    /**
     * System-wide receiver for location provider changes, registered on the context in initView.
     * Each event re-reads the GPS state and asks for the map again. It then either sends the user
     * to the GPS screen or, when GPS came back, dismisses the dialog and requests the current
     * location.
     */
    private val gpsReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Kotlin's matches needs the whole action string to fit the pattern, so the dotted
            // action name must match in full.
            if (intent.action!!.matches("android.location.PROVIDERS_CHANGED".toRegex())) {
                // Reads the provider again, so statusOfGPS follows the live state rather than the
                // value captured during setup.
                statusOfGPS = locationManager!!.isProviderEnabled(LocationManager.GPS_PROVIDER)
                if (mFragment != null)
                    // Requesting the map again makes this fragment's onMapReady run against the
                    // new GPS state.
                    mFragment!!.getMapAsync(this@MapFragment as OnMapReadyCallback)
                if (!statusOfGPS) {
                    try {
                        // GpsOnOff is launched only when no GPS dialog exists or the existing one
                        // is hidden.
                        if (mDialogGPS == null || !mDialogGPS!!.isShowing) {
                            try {
                                // Skips the launch when the host window has no callback or the
                                // activity is already destroyed, which avoids starting a screen
                                // from a dead host.
                                if ((context as Activity).window.callback != null && !context.isDestroyed) {
                                    val intentGpsonOff = Intent(context, GpsOnOff::class.java)
                                    // NEW_TASK lets the start go through even though the intent
                                    // was built from the receiver's context.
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

                    // Marks the map for a fresh location fetch once GPS returns.
                    mapFlag = true
                } else {
                    Toast.makeText(context, "GPS enabled now", Toast.LENGTH_SHORT).show()
                    if (mDialogGPS != null) {
                        // Hiding before dismissing closes the dialog and also releases its window.
                        mDialogGPS!!.hide()
                        mDialogGPS!!.dismiss()
                    }
                    // GPS is on again, so the location request is retried with the last known
                    // location.
                    getCurrentLocation(mLastLocation)
                }
            }
        }
    }

    private val addUserListener = Emitter.Listener { }

    /**
     * Socket thread callback that hops to the UI thread, then branches on connected(). When
     * connected, it emits "add user" with userId and stores the socket id under MY_SOCKET_ID. It
     * then emits changeSocketId with a JSON object, for example {"userId":"42"} when userId is
     * "42".
     */
    private val onConnect = Emitter.Listener { args ->

        if (activity!=null){
            activity!!.runOnUiThread {
                // When the socket reports itself disconnected, changeSocketId is sent with the
                // bare userId string instead of the JSON object.
                if (!mSocket!!.connected()) {
                    try {
                        val jsonObject = JSONObject()
                        jsonObject.put("userId", userId)
                        mSocket!!.emit("changeSocketId", userId)
                        if (activity != null)
                            // The activity check is repeated because the fragment can detach
                            // between posting the runnable and running it.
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

                    // Posts one more UI task that reconnects only if the socket has dropped by
                    // then.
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
     * Adapter for the search list; it starts over an empty SearchModel list.
     */
    internal var adapter: ListViewAdapter? = null
    internal var searchA: SearchView? = null
    internal var listviewA: ListView? = null
    internal var tabLayout: TabLayout? = null
    internal var viewPager: ViewPager? = null

    private var receiverCategory: BroadcastReceiver? = null
    private var receiverLeak: BroadcastReceiver? = null
    private var receiverEditLeak: BroadcastReceiver? = null
    private var followUnfollowOtherProfile: BroadcastReceiver? = null
    private var receiverFollowUnfollow: BroadcastReceiver? = null
    /**
     * Holds the text of the last selected tab, one of Leaks, Leakers, Followers, Hubs or Anchors;
     * it stays null until a tab is selected.
     */
    internal var tabSelectedFlag: String? = null


    /**
     * Runs every setup step in a fixed order. It needs a non-null activity and a view holding all
     * the looked-up ids, because casts and !! throw otherwise. It also needs the five receiver
     * fields assigned beforehand, since registering them force-unwraps each one. Steps that read
     * preferences come before the steps that use the values: coordinates before the camera move,
     * and userId before the socket emit.
     */
    private fun initView(view: View?, container: ViewGroup?) {
        showProgressDialog()
        initializeViews()
        // Resets the shared counter and the local one together so the two stay in step.
        Constant.mapRefreshCount = 0
        refreshFlag = true
        mapRefreshCount = 0
        context?.let{
            // Each of these five registrations force-unwraps its field, so a field left null
            // throws here instead of being skipped.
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

        // Clears the stored category id on every setup, matching the chooser that is reset to "All
        // Category" further down.
        SharedPreferenceHelper.addStringInSharedPreference(context, Constant.SHARE_LEAKS_CAT, Constant.SELECTED_CATEGORY_ID, "")
        // Token kept for getCheckInOutStatus, which the hub check-in broadcast triggers.
        accessToken = SharedPreferenceHelper.getStringFromSharedPrefernce(activity!!.baseContext, Constant.SHARE_LOGIN_DETAILS, Constant.LOGIN_SHARE_USER_ACCESS_TOKEN!!)
        lat = SharedPreferenceHelper.getStringFromSharedPrefernce(activity!!.baseContext, Constant.SHARE_LAST_LAT_LNG, Constant.LAT)
        lng = SharedPreferenceHelper.getStringFromSharedPrefernce(activity!!.baseContext, Constant.SHARE_LAST_LAT_LNG, Constant.LNG)


        // Treats a missing value, the literal "null" and an empty string alike; for example, a
        // stored "null" becomes null, so the camera move below is skipped.
        if (lat == null || lat.equals("null") || lat!!.length == 0) {
            lat = null
        }
        if (lng == null || lng.equals("null") || lng!!.length == 0) {
            lng = null
        }
        fragmentManager = childFragmentManager

        // Finds the map declared in this fragment's layout and requests it, which calls this
        // class's onMapReady.
        mFragment = fragmentManager?.findFragmentById(R.id.map) as SupportMapFragment
        mFragment?.getMapAsync(this as OnMapReadyCallback)

        // Only warns with a toast; setup continues whether or not the services are present.
        if (!isGooglePlayServicesAvailable()) {
            Toast.makeText(activity, "play services not available", Toast.LENGTH_SHORT).show()
        }

        // When no map fragment was found, a new SupportMapFragment is placed into the R.id.map
        // container.
        if (mFragment == null) {
            val fm = getFragmentManager()
            val ft = fm?.beginTransaction()
            mFragment = SupportMapFragment.newInstance()
            ft?.replace(R.id.map, mFragment!!)?.commit()
        }

        // Separate callback that centres the camera on the stored position at zoom 14. For
        // example, lat "51.5" and lng "-0.12" move the camera to LatLng(51.5, -0.12). Text that is
        // not a number raises NumberFormatException, which is caught, so the camera stays where it
        // was.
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
        // Registered on the context, not through LocalBroadcastManager, because PROVIDERS_CHANGED
        // is a system broadcast.
        context?.registerReceiver(gpsReceiver, IntentFilter("android.location.PROVIDERS_CHANGED"))


        mLayout = view?.findViewById<View>(R.id.sliding_layout) as SlidingUpPanelLayout
        val slidingLayout = view?.findViewById<View>(R.id.sliding_layout) as SlidingUpPanelLayout
        // Dragging is turned off, so the panel moves only through the arrow button.
        slidingLayout.setTouchEnabled(false)

        expandCollapseImageView = view?.findViewById(R.id.expandCollapseImageView) as ImageView
        slidingLayout.addPanelSlideListener(object : PanelSlideListener {
            override fun onPanelSlide(panel: View, slideOffset: Float) {

            }

            // Shows filter_up when the new state is not EXPANDED and the previous one is not
            // COLLAPSED; every other transition shows filter_down. For example, DRAGGING to
            // COLLAPSED gives filter_up, and COLLAPSED to EXPANDED gives filter_down. Either state
            // arriving as null throws on the !!.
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
            // Any state other than EXPANDED, such as COLLAPSED, ANCHORED or DRAGGING, is sent to
            // EXPANDED.
            if (slidingLayout.panelState == PanelState.EXPANDED) {
                slidingLayout.panelState = PanelState.COLLAPSED
            } else {
                slidingLayout.panelState = PanelState.EXPANDED
            }
        }


        searchImageView = view?.findViewById(R.id.searchImageView) as ImageView
        hlvRecycleView = view?.findViewById(R.id.hlvRecycleView) as RecyclerView

        hlvRecycleView?.setHasFixedSize(true)
        // Horizontal layout for the strip; no adapter is attached to it in this method.
        val horizontalLayoutManagaer = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        hlvRecycleView?.setLayoutManager(horizontalLayoutManagaer)

        searchImageView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The GoBack extra with the value "Map" tells the search screen which screen
                // opened it.
                val intent = Intent(context, GlobalUserSearchActivity::class.java)
                intent.putExtra("GoBack", "Map")
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context?.startActivity(intent)
            }
        })

        // Reads the coordinates a second time; this pass does not turn empty strings into null,
        // which is why the checks below also test length > 0.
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

        // Both coordinates must be present and non-empty before gpsFlag is cleared.
        if (lat != null && lng != null
            && lat!!.length > 0 && lng!!.length > 0) {
            this.gpsFlag = false
        }

        mLocationUpdateFlag = true


        locationManager = activity?.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        statusOfGPS = locationManager!!.isProviderEnabled(LocationManager.GPS_PROVIDER)


        statusOfGPS = locationManager!!.isProviderEnabled(LocationManager.GPS_PROVIDER)
        // A GPS dialog left showing from an earlier view is closed before GPS is checked again.
        if (mDialogGPS != null) {
            if (mDialogGPS!!.isShowing) {
                mDialogGPS?.dismiss()
            }
        }

        // GPS off opens the GPS screen and flags the map for a refetch; GPS on requests the
        // current location straight away.
        if (!statusOfGPS) {
            startActivity(Intent(activity, GpsOnOff::class.java))
            mapFlag = true
        } else {
            getCurrentLocation(mLastLocation)
        }

        indexImageView = view?.findViewById(R.id.indexImageView) as ImageView
        indexImageView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Opens the inbox screen with a plain explicit intent.
                val intent = Intent(activity?.baseContext, InboxChatActivity::class.java)
                startActivity(intent)
            }
        })

        context?.let{
            // Swaps the inbox icon to match the unread count. Exactly "0" shows the white icon.
            // Any other value, such as "3", shows the red one, and so does a missing extra,
            // because a null string never equals "0".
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
        postFloatingActionButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Checks GPS at the moment of the tap rather than trusting statusOfGPS.
                if ((activity?.baseContext?.getSystemService(Context.LOCATION_SERVICE) as LocationManager).isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    Constant.GPS_FLAG = false
                    // Clears the whole default SharedPreferences file before a post screen opens.
                    PreferenceManager.getDefaultSharedPreferences(activity?.baseContext).edit().clear().commit()
                    // A stored hub status of "true", in any letter case, opens HubPostActivity;
                    // anything else, including a missing value, opens PostActivity.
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
                    // Records that a post is waiting on GPS, so the GpsStatus listener can open
                    // the post screen once GPS starts.
                    Constant.GPS_FLAG = true
                }
            }
        })
        // Must run before the socket block, because the "add user" emit sends this value.
        userId = SharedPreferenceHelper.getStringFromSharedPrefernce(activity?.baseContext, Constant.SHARE_LOGIN_DETAILS, Constant.LOGIN_SHARE_USER_ID!!)

        mSocket = SocketApplication().socket

        if (mSocket != null) {
            // Handlers are attached before connect() so the first connect event is not missed.
            mSocket!!.on(Socket.EVENT_CONNECT, onConnect)
            mSocket!!.on(Socket.EVENT_DISCONNECT, onDisconnect)
            mSocket!!.on(Socket.EVENT_CONNECT_ERROR, onConnectError)
            // A connect timeout goes to the same handler as a connect error.
            mSocket!!.on(Socket.EVENT_CONNECT_TIMEOUT, onConnectError)
            mSocket!!.on("add user", addUserListener)
            // The socket.io client queues emits made before the connection opens and sends them
            // once it connects.
            mSocket!!.emit("add user", userId)
            mSocket!!.connect()
        }


        mapContainer = view?.findViewById(R.id.mapCoordinatorLayout) as CoordinatorLayout
        viewPager =view?.findViewById(R.id.containerViewPager)as ViewPager
        // Fills the pager first, because setupWithViewPager builds one tab per pager page.
        setupViewPager(viewPager!!)
        tabLayout =view?.findViewById(R.id.tabsTabLayout)as TabLayout
        // Icons are picked by tab index, so the pager must produce five tabs or fewer, or indexing
        // runs past the end of this array.
        val drawableIcon = intArrayOf(R.drawable.ic_leaks_white, R.drawable.ic_leakers_white, R.drawable.ic_followers_white, R.drawable.ic_hub_white, R.drawable.ic_anchors_white)
        tabLayout?.setupWithViewPager(viewPager)
        if (tabLayout != null) {
            for (j in 0 until tabLayout!!.tabCount) {
                val tabView = tabLayout!!.getTabAt(j)
                tabView?.setIcon(drawableIcon[j])
            }
        }
        for (j in 0 until tabLayout!!.tabCount) {
            // Relies on TabLayout's internal view tree: child 0 is the tab strip, each tab is a
            // LinearLayout and its child 1 is the label. The casts throw if that layout differs.
            val tabViewGroup = tabLayout!!.getChildAt(0) as LinearLayout
            val tabView2 = tabViewGroup.getChildAt(j) as LinearLayout
            val tabTextView = tabView2.getChildAt(1) as TextView
            tabTextView.isAllCaps = false
        }
        if (tabLayout != null)
            tabLayout!!.getTabAt(0)?.setIcon(resources.getDrawable(R.drawable.ic_leaks_white))
        // Normal and selected label colours are both white, so the selected tab stands out only by
        // its icon.
        tabLayout?.setTabTextColors(Color.WHITE, resources.getColor(android.R.color.white))

        if (tabLayout != null) {
            // Extending ViewPagerOnTabSelectedListener keeps the pager in sync, because each super
            // call switches the page. Icons are matched by the tab's title text.
            tabLayout!!.setOnTabSelectedListener(object : TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
                override fun onTabUnselected(tab: TabLayout.Tab) {
                    super.onTabUnselected(tab)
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

                // Records the selected tab's title in tabSelectedFlag. When the fragment is
                // detached, resources throws IllegalStateException, which is caught here.
                override fun onTabSelected(tab: TabLayout.Tab) {
                    super.onTabSelected(tab)
                    try {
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
        // Keeps the soft keyboard hidden when the screen opens.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        SharedPreferenceHelper
            .getStringFromSharedPrefernce(activity?.baseContext, Constant.SHARE_LEAKS_LIST_LAT_LNG, "0.5")
        SharedPreferenceHelper
            .getStringFromSharedPrefernce(activity?.baseContext, Constant.SHARE_LEAKS_LIST_LAT_LNG, "ALL")
        // Parallel arrays of 15 entries, indexed by the adapter position. For example, position 5
        // shows ic_medical_cat_blue with the label "Emergency".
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
                // The position must be in the range 0 to 14 to fit both arrays.
                chooseCatView?.setImageResource(catImages[position])
                showCatNameTextView?.text = catNames[position]
                catRecyclerView?.visibility = View.GONE
                catTransparentFrameLayout?.visibility = View.GONE
                // After the chooser closes, refreshFragment is called for the new category.
                refreshFragment()
            }
        }
        val chooseCategoryAdapter = ChooseCategoryAdapter(activity!!, catImages, chooseCategoryListener)
        catRecyclerView!!.setHasFixedSize(true)
        catRecyclerView.layoutManager = LinearLayoutManager(activity!!.baseContext)
        catRecyclerView.adapter = chooseCategoryAdapter
        // The list and its transparent overlay are always shown or hidden together.
        chooseCatView!!.setOnClickListener {
            if (catRecyclerView?.visibility == View.VISIBLE) {
                catRecyclerView?.visibility = View.GONE
                catTransparentFrameLayout?.visibility = View.GONE
            } else {
                catRecyclerView?.visibility = View.VISIBLE
                catTransparentFrameLayout?.visibility = View.VISIBLE
            }
        }
        // A tap on the overlay outside the list closes both the list and the overlay.
        catTransparentFrameLayout!!.setOnClickListener {
            catTransparentFrameLayout?.visibility = View.GONE
            catRecyclerView?.visibility = View.GONE
        }


        val mFloatingButton = view?.findViewById<FloatingActionButton>(R.id.mapFloatingActionButton)
        checkInOutCircleImageView = view?.findViewById(R.id.checkInOutCircleImageView)
        mFloatingButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // On Android M and later, the camera moves only when both coarse and fine location
                // are granted. Older versions skip the permission checks.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    if (activity?.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED
                    ) {

                    } else if (activity?.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED
                    ) {

                    } else if (mLatLng != null && mGoogleMap !=null) {
                        // Recentering closes the last marker's info window and shows the profile
                        // image again if it was hidden.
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
        // The starting position pairs with the initial "0.5 miles" label text.
        seekBar.progress = 2
        val seekLabel = view?.findViewById(R.id.seekBarTextView1) as TextView
        seekLabel.text = "0.5 miles"
        val thumbBounds = seekBar.thumb.bounds
        seekLabel.x = thumbBounds.left.toFloat()

        // Keeps the label over the thumb and reloads once the user lets go
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(bar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Moves the label to the thumb's left edge on every change, whether the user or
                // code made it.
                seekLabel.x = seekBar.thumb.bounds.left.toFloat()
            }

            override fun onStartTrackingTouch(bar: SeekBar?) {
            }

            override fun onStopTrackingTouch(bar: SeekBar?) {
                // The reload runs once, when the finger lifts, not on every step of the drag.
                refreshFragment()
            }
        })

        profileCircleImageView = view?.findViewById(R.id.profileCircleImageView) as CircleImageView
        progressBar = view?.findViewById(R.id.progressBar1) as ProgressBar
        // Picks a profile image load path based on whether a stored position and a photo URL
        // exist. Only the final branch, with no position and no photo, hides progressBar without
        // calling Glide.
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
                            // Returning false lets Glide go on with its normal handling, so the
                            // placeholder or image still reaches the view; the only extra work
                            // here is hiding the spinner.
                            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean {
                                progressBar?.visibility = View.INVISIBLE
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
                        // Reads the photo URL from preferences again on each broadcast. An empty
                        // or missing URL leaves the current image unchanged.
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

        // The search list starts empty; results come through the adapter.
        val myArrayList = ArrayList<SearchModel>()
        listviewA = view?.findViewById(R.id.listview) as ListView
        searchA = view?.findViewById(R.id.search) as SearchView
        // Opens the search field expanded instead of as a bare icon.
        searchA?.setIconified(false);
        adapter = ListViewAdapter(activity!!.baseContext, myArrayList)
        listviewA?.setAdapter(adapter)

        adapter?.filter("")

        // Query changes go to this fragment's OnQueryTextListener methods.
        searchA?.setOnQueryTextListener(this)
        listviewA?.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>, itemView: View, position: Int, id: Long) {
                // Picking a result makes the category, tab and seek bar frames and the pager
                // visible again.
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
        // Finds the platform close button by resource name, because the id is internal to
        // SearchView.
        val icon = searchA?.context?.resources?.getIdentifier("android:id/search_close_btn", null, null)
        val closeButton = searchA?.findViewById(icon!!) as ImageView
        closeButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Clears the query with submit set to true, clears the stored search keyword,
                // reloads and restores the hidden frames.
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

        (context?.getSystemService(Context.LOCATION_SERVICE)
                as LocationManager).addGpsStatusListener(keepGps(object : GpsStatus.Listener{
            // Kept through keepGps so onDestroyView can remove it from the LocationManager.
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

                        if(onPauseFlag == true){
                            startActivity(Intent(activity, GpsOnOff::class.java))
                            onPauseFlag = true
                        }
                    }
                }
            }

        }))
        // Runs once at the end of setup, after every view above is bound.
        refreshFragment()

        context?.let{
            LocalBroadcastManager.getInstance(it)
                .registerReceiver(keepLocal(object : BroadcastReceiver() {
                    override fun onReceive(context: Context, intent: Intent) {
                        // Marking the hub as checked out makes the post button open PostActivity
                        // instead of HubPostActivity.
                        SharedPreferenceHelper.addStringInSharedPreference(context, Constant.HUB_CHECK_IN_OUT_STATUS, Constant.HUB_CHECK_IN_OUT, "false")
                    }
                }), IntentFilter("hub-check-out"))
        }

        checkInOutCircleImageView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Acts only when a check-in hub id is set and non-empty. It then writes that id
                // under HUB_ID to both hub preference files before opening the details screen.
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
                    // Acts only when the extra repeats the action name, ignoring case. It then
                    // fetches the check-in status if an access token is present.
                    if(intent.getStringExtra("Share-Hub-check-in-out").equals("Share-Hub-check-in-out", true)){
                        try {
                            accessToken?.let { token -> getCheckInOutStatus(token) }
                        }catch (e: NullPointerException){
                        }
                    }
                }
            }), IntentFilter("Share-Hub-check-in-out"))
        }
    }

    /**
     * Inline local receivers collected by keepLocal so onDestroyView can unregister each one.
     */
    private val localReceivers = ArrayList<BroadcastReceiver>()
    /**
     * Holds one GPS listener; a second keepGps call replaces the first.
     */
    private var gpsStatusListener: GpsStatus.Listener? = null

    /**
     * Returns its argument unchanged so it can wrap a receiver inline inside registerReceiver.
     */
    private fun keepLocal(receiver: BroadcastReceiver): BroadcastReceiver {
        localReceivers.add(receiver)
        return receiver
    }

    private fun keepGps(listener: GpsStatus.Listener): GpsStatus.Listener {
        gpsStatusListener = listener
        return listener
    }

    /**
     * Unregisters each tracked local receiver and removes the GPS listener before the view goes.
     * When the context is already null, unregistering is skipped, but the list is still cleared,
     * so a later initView starts from an empty list.
     */
    override fun onDestroyView() {
        context?.let {
            for (receiver in localReceivers) {
                LocalBroadcastManager.getInstance(it).unregisterReceiver(receiver)
            }
        }
        localReceivers.clear()
        gpsStatusListener?.let {
            (context?.getSystemService(Context.LOCATION_SERVICE) as LocationManager?)?.removeGpsStatusListener(it)
        }
        gpsStatusListener = null
        super.onDestroyView()
    }

}
