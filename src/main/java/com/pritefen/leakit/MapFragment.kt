package com.pritefen.leakit

import android.app.Dialog
import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.CountDownTimer
import android.util.Log
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.SearchView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationListener
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout
import com.google.maps.android.clustering.ClusterManager
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import com.pritefen.leakit.Activity.MapActivity
import com.pritefen.leakit.Adapter.ListViewAdapter
import com.pritefen.leakit.Fragment.AnchorsFragment
import com.pritefen.leakit.Fragment.FollowersFragment
import com.pritefen.leakit.Fragment.HubsFragment
import com.pritefen.leakit.Fragment.LeakersFragment
import com.pritefen.leakit.Fragment.LeaksFragment
import com.pritefen.leakit.Helper.ExpandOrCollapse
import com.pritefen.leakit.Model.Category
import com.pritefen.leakit.Model.LocationModel
import com.pritefen.leakit.Model.SearchModel
import de.hdodenhof.circleimageview.CircleImageView
import io.socket.client.Socket
import io.socket.emitter.Emitter
import java.util.ArrayList
import java.util.HashMap

/**
 * Map screen fragment that also serves as its own map, location, search and marker-drag listener,
 * so all of these callbacks share the fields below.
 */
class MapFragment : Fragment(),
    OnMapReadyCallback,
    GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener,
    LocationListener,
    UserClickCallbacks,
    SearchView.OnQueryTextListener,
    GoogleMap.OnMarkerDragListener {

    private var view: View? = null

    private var mapActivity: MapActivity? = null

    private var mLayout: SlidingUpPanelLayout? = null

    private var tabLayout: TabLayout? = null

    private var viewPager: ViewPager? = null

    private var listviewA: ListView? = null

    private var adapter: ListViewAdapter? = null

    internal var mGoogleMap: GoogleMap? = null

    private var mCenterLatLong: LatLng? = null

    private var lat: String? = null

    private var lng: String? = null

    private var mLatLng: LatLng? = null

    private var mFragment: SupportMapFragment? = null

    private var mMapView: View? = null
    private var mDialogGPS: Dialog? = null

    private var mSocket: Socket? = null

    internal var mGoogleApiClient: GoogleApiClient? = null

    internal var mCurrLocationMarker: Marker? = null

    private var mLocationRequest: LocationRequest? = null

    private var mMarker: Marker? = null

    private var mProgressDialog: ProgressDialog? = null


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
    private var profileCircleImageView: CircleImageView? = null
    private var searchA: SearchView? = null
    private var autoCompleteTextView: AutoCompleteTextView? = null
    private var tabSelectedFlag: String? = null
    private var checkInOutCircleImageView: CircleImageView? = null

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

    internal var lastMarkerView: Marker? = null

    private var isVisibleFlag: Boolean = false



    private var mapRefreshCount: Int = 0
    private var emptyFlag: Int = 0
    private var oldListSize: Int = 0
    private var newStateFlag: Int = 0

    private var hubLeaksRecycleView: RecyclerView? = null
    private var hubLeakersRecycleView: RecyclerView? = null
    private var hlvRecycleView: RecyclerView? = null

    private var categoryArrayList: ArrayList<Category>? = null
    private var markers: HashMap<Marker, Map<String, Any>>? = null


    private var selectedRadius: String? = null

    private var progressBar: ProgressBar? = null

    internal var mLastLocation: Location? = null
    private var countDownTimer: CountDownTimer? = null
    private var categoryList: ArrayList<Category>? = null
    private var locationManager: LocationManager? = null

    private var mAnimationManager: ExpandOrCollapse? = null


    private var mlatLng: LatLng? = null

    private var leakDeleteted: Boolean = false

    var myLeaksList: List<LocationModel>? = ArrayList<LocationModel>()
    var myOldLeaksList: List<LocationModel>? = ArrayList<LocationModel>()

    var myLeaksTitleList: List<String> = ArrayList<String>()

    var mClusterManager: ClusterManager<LocationModel>? = null


    private var mapFlag: Boolean = true
    private var refreshFlag = true
    private var mLocationUpdateFlag: Boolean = true
    private var onPauseFlag: Boolean = true
    private var tapFlag = true
    private var onTimeFlag = true
    internal var isConnected: Boolean = true
    private var gpsFlag = true
    private var countDownTimerMap: CountDownTimer? = null

    internal var filterCategoryId = "ALL"

    private var lastCenterLat: Double = 0.0
    private var lastCenterLng: Double = 0.0
    private var statusOfGPS: Boolean = false
    private var yourReceiver: BroadcastReceiver? = null

    /**
     * Same action string as LocationManager.PROVIDERS_CHANGED_ACTION, which is sent when a
     * location provider is switched on or off; gpsReceiver only reacts to intents carrying exactly
     * this action.
     */
    private val ACTION_GPS = "android.location.PROVIDERS_CHANGED"

    // Keeps the last reported location and clears the current-location marker
    private var mLocationCallback: LocationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult?) {
            // A result can carry several fixes. Each one overwrites mLastLocation, so after the
            // loop it holds the last fix in the batch.
            for (location in locationResult!!.locations) {
                Log.i("MapsActivity", "Location: " + location.latitude + " " + location.longitude)
                mLastLocation = location
                if (mCurrLocationMarker != null) {
                    mCurrLocationMarker?.remove()
                }
            }
        }
    }

    private val gpsReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == ACTION_GPS) {
                // If locationManager has not been set yet, the status is recorded as false (GPS
                // off) rather than left at its previous value.
                statusOfGPS = locationManager?.isProviderEnabled(LocationManager.GPS_PROVIDER) ?: false
            }
        }
    }

    private var markerFlag: Boolean = true
    private var refreshPullUpMenoOnceFlag: Boolean = true

    /**
     * Socket.IO listeners run off the main thread, so logging is posted through the host activity.
     * activity is null once the fragment is detached, and then the event is dropped. Any exception
     * thrown while posting is swallowed so it cannot reach the socket's event loop.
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
     * The connect and disconnect listeners only flip isConnected. They touch no views, so they
     * skip the UI-thread hop.
     */
    private val onConnect = Emitter.Listener { isConnected = true }

    private val onDisconnect = Emitter.Listener { isConnected = false }

    private val onConnectError = Emitter.Listener { args ->
        try {
            val hostActivity: FragmentActivity? = activity
            hostActivity?.runOnUiThread {
                Log.e(TAG, "Socket connection error")
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Reloads categories only when the "category" extra equals "category", ignoring case. A
     * missing extra compares as null and is ignored. The broadcast is also ignored if
     * hlvRecycleView has not been assigned yet.
     */
    private var receiverCategory: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.getStringExtra("category").equals("category", ignoreCase = true)) {
                val recyclerView = hlvRecycleView
                if (recyclerView != null) {
                    getAllCategory(recyclerView)
                }
            }
        }
    }

    /**
     * This receiver and the three below share one pattern. Each checks its own extra key for a
     * value equal to that same key, ignoring case, and then calls refreshFragment(). A missing
     * extra triggers nothing.
     */
    private var receiverLeak: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.getStringExtra("update-leak").equals("update-leak", ignoreCase = true)) {
                refreshFragment()
            }
        }
    }

    private var receiverEditLeak: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.getStringExtra("edit-leak").equals("edit-leak", ignoreCase = true)) {
                refreshFragment()
            }
        }
    }

    /**
     * Key "follow-unfollow" here is distinct from "followUnfollow" in receiverFollowUnfollow. A
     * sender must use the exact key of the receiver it targets.
     */
    private var followUnfollowOtherProfile: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.getStringExtra("follow-unfollow").equals("follow-unfollow", ignoreCase = true)) {
                refreshFragment()
            }
        }
    }

    private var receiverFollowUnfollow: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.getStringExtra("followUnfollow").equals("followUnfollow", ignoreCase = true)) {
                refreshFragment()
            }
        }
    }

    /**
     * The drag callbacks only log the position. %f prints six decimals, e.g. 22.572600:88.363900,
     * and the decimal separator follows the default locale.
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

    internal var mCurrentGoogleMap: GoogleMap? = null
    internal var mmGoogleMap: GoogleMap? = null

    companion object {
        /**
         * Simple class name, "MapFragment", used as the log tag by the socket listeners above.
         */
        val TAG = MapFragment::class.java!!.getSimpleName()
        val REQUEST_CODE_FOR_PERMISSIONS = 1
    }

}
