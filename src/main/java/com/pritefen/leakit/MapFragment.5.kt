/*
 * Hosts a screen that combines a map, a five-tab ViewPager of child fragments and a horizontal
 * category strip. getAllCategory parses a cached JSON category list from shared preferences and
 * binds it to a RecyclerView. setupViewPager fills the pager, and setFragment later selects a tab
 * by title using the same index order. Once the Google API client connects, location updates are
 * requested if fine location is granted. onDestroy stops those updates, disconnects the socket,
 * removes its listeners and destroys the map fragment.
 */
package com.pritefen.leakit

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.SearchView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationListener
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.pritefen.leakit.Adapter.CategoryAdapter
import com.pritefen.leakit.Adapter.ListViewAdapter
import com.pritefen.leakit.Constants.Constant
import com.pritefen.leakit.Fragment.AnchorsFragment
import com.pritefen.leakit.Fragment.FollowersFragment
import com.pritefen.leakit.Fragment.HubsFragment
import com.pritefen.leakit.Fragment.LeakersFragment
import com.pritefen.leakit.Fragment.LeaksFragment
import com.pritefen.leakit.Helper.SharedPreferenceHelper
import com.pritefen.leakit.Model.Category
import io.socket.client.Socket
import io.socket.emitter.Emitter
import org.json.JSONException
import org.json.JSONObject

class MapFragment : Fragment(), OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener, LocationListener, UserClickCallbacks,
    SearchView.OnQueryTextListener, GoogleMap.OnMarkerDragListener {

    /**
     * onDestroy passes these three listeners to off() whenever mSocket is non-null, so they must
     * be assigned by then or reading them throws UninitializedPropertyAccessException.
     */
    private lateinit var onConnect: Emitter.Listener
    private lateinit var onDisconnect: Emitter.Listener
    private lateinit var onConnectError: Emitter.Listener
    /**
     * onDestroy calls removeLocationUpdates with mLocationCallback whenever this client is
     * non-null.
     */
    private var mFusedLocationClient: FusedLocationProviderClient? = null
    private var mLocationCallback: LocationCallback? = null
    /**
     * These five are created fresh on every setupViewPager call and replace any earlier instances.
     */
    private var leaksFragment: LeaksFragment? = null
    private var leakersFragment: LeakersFragment? = null
    private var followersFragment: FollowersFragment? = null
    private var hubsFragment: HubsFragment? = null
    private var anchorsFragment: AnchorsFragment? = null
    /**
     * setFragment changes pages only through this field, so while it is null setFragment does
     * nothing. setupViewPager configures its argument but does not assign this field.
     */
    var viewPager: ViewPager? = null

    /**
     * onConnected passes this client to requestLocationUpdates, and each connection replaces
     * mLocationRequest with a new request.
     */
    private var mGoogleApiClient: GoogleApiClient? = null
    private var mLocationRequest: LocationRequest? = null
    private var mFragment: SupportMapFragment? = null

    var emptyFlag = 0
    /**
     * Replaced by a new list on each getAllCategory call. After a "success" response its first
     * element is the ALL entry.
     */
    var categoryList: ArrayList<Category>? = null

    lateinit var adapter: ListViewAdapter
    var mSocket: Socket? = null

    /**
     * Titles must match exactly and are case-sensitive. The indices follow the order in which
     * setupViewPager adds the pages, so "Hubs" selects item 3, and an unknown title leaves the
     * current page unchanged.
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
     * Reads the JSON stored under Constant.SHARE_CATEGORY_LIST, with Constant.CAT as the fallback.
     * "success" builds the list and binds it, "fail" shows the errors, and any other status leaves
     * an empty list and the RecyclerView unchanged. Parse failures and a detached activity are
     * caught and printed.
     */
    fun getAllCategory(hlvRecycleView: RecyclerView) {
        try {
            val strcatList = SharedPreferenceHelper.getStringFromSharedPrefernce(
                activity!!.baseContext,
                Constant.SHARE_CATEGORY_LIST, Constant.CAT
            )

            Log.e("Response", strcatList)
            val catListObject = JSONObject(strcatList)
            // The list is replaced before the status is checked, so a failed load also leaves
            // categoryList empty rather than holding stale data.
            categoryList = ArrayList()
            if (catListObject.optString("status").equals("success")) {

                // Image URLs are built by plain concatenation, for example base "B/" and name
                // "x.png" give "B/x.png". A missing key adds an empty string to the URL.
                val imageBaseUrl = catListObject.optString("image_link")
                // optJSONArray returns null when "cat" is absent. length() then throws a
                // NullPointerException, which the outer Exception catch handles.
                val outerArray = catListObject.optJSONArray("cat")

                // Leading entry that stands for all categories
                categoryList?.add(Category("ALL", "ALL", "All", "ALL"))

                for (index in 0 until outerArray.length()) {
                    val categoryObject = outerArray.getJSONObject(index)
                    // optString returns an empty string for missing keys, so an incomplete entry
                    // is still added rather than skipped.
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

                // The ALL entry is always added first, so this check passes whenever this branch
                // runs.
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
                    // A missing "errors" array causes a NullPointerException, not a JSONException.
                    // The inner catch misses it and the outer Exception catch handles it.
                    val errorObjectArray = catListObject.optJSONArray("errors")
                    for (i in 0 until errorObjectArray.length()) {
                        val errorObject = errorObjectArray.optJSONObject(i)
                        // One long toast is shown for each error object, in array order.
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
     * Location updates stop first, then the socket disconnects and its listeners are removed, and
     * finally the map fragment is destroyed.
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
            // The same onConnectError listener is removed for both the error and the timeout
            // events.
            mSocket?.off(Socket.EVENT_CONNECT_TIMEOUT, onConnectError)
        }
        // Any RuntimeException from the map fragment's onDestroy is swallowed so teardown
        // completes.
        try {
            if (mFragment != null) {
                mFragment?.onDestroy()
            }
        } catch (e: RuntimeException) {
        }
    }

    /**
     * Multiplies by the screen density and rounds, for example 16 dp at density 2.75 gives 44 px.
     * It throws if the fragment has no context.
     */
    fun dpToPx(dp: Int): Int {
        val displayMetrics = context?.resources?.displayMetrics
        return Math.round(dp * (displayMetrics?.density!!))
    }

    /**
     * The pages are added in the order setFragment expects. childFragmentManager nests the pages
     * inside this fragment, and an IllegalStateException here is swallowed, leaving the pager
     * partly set up.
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
            // Keeps one page on each side of the current one alive in memory.
            viewPager.offscreenPageLimit = 1

            viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }


                // The category strip is shown only on the Leaks tab at position 0 and hidden on
                // the other four. view!! requires that this fragment's view exists when a page is
                // selected.
                override fun onPageSelected(position: Int) {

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
     * Builds a request for updates every 1000 ms at balanced power accuracy. Updates go to this
     * fragment's LocationListener only if fine location is granted, and any exception is silently
     * ignored.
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
     * Keeps fragments and their titles in two parallel lists that share indices. A position
     * outside the added range throws IndexOutOfBoundsException.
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

        /**
         * Appends to both lists together so they keep the same length. setupViewPager adds all
         * five pages before assigning the adapter to the pager.
         */
        fun addFragment(fragment: Fragment, title: String) {
            this.mFragmentList.add(fragment)
            this.mFragmentTitleList.add(title)
        }

        override fun getCount(): Int {
            return this.mFragmentList.size
        }
    }
}
