/*
 * Drives a map screen's search and its tabbed leak lists. While the user types a non-empty query,
 * the category, tab, seek-bar and pager panels are hidden and a list view is shown. A remote
 * search then runs with location, radius and category values read from the same preference file
 * that the search keyword is saved to. Submitting or clearing the query saves the keyword, shows
 * the panels again and rebuilds the pager through refreshFragment, which reapplies the tab icons
 * for whichever tab tabSelectedFlag names. The host activity must be a MapActivity.
 */
package com.pritefen.leakit

import android.view.View
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationListener
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.material.tabs.TabLayout
import com.pritefen.leakit.Activity.MapActivity
import com.pritefen.leakit.Adapter.ListViewAdapter
import com.pritefen.leakit.Constants.Constant
import com.pritefen.leakit.Helper.SharedPreferenceHelper
import com.pritefen.leakit.Model.SearchModel
import java.util.ArrayList

class MapFragment : Fragment(), OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener, LocationListener, UserClickCallbacks,
    SearchView.OnQueryTextListener, GoogleMap.OnMarkerDragListener {

    private var view: View? = null
    /**
     * Set only by initializeViews, which requires the fragment to be attached to a MapActivity; a
     * detached fragment or another host makes the cast throw.
     */
    private var mapActivity: MapActivity? = null
    /**
     * Passed with !! to searchLeaksLeakers, so it must be set before a non-empty query reaches
     * onQueryTextChange.
     */
    private var accessToken: String? = null
    internal var tabLayout: TabLayout? = null
    /**
     * Selects the branch of refreshFragment: null means first-time pager and tab setup; "Leaks",
     * "Leakers", "Followers", "Hubs" or "Anchors" rebuild the pager and open that tab; any other
     * value does nothing.
     */
    internal var tabSelectedFlag: String? = null
    /**
     * Both hold the latest values read from preferences in onQueryTextChange, with an empty string
     * turned into null there.
     */
    private var selectedRadius: String? = null
    private var selectedCategoryId: String? = null
    internal var listviewA: ListView? = null
    internal var adapter: ListViewAdapter? = null
    /**
     * The search branch of onQueryTextChange runs only while this is true, and every change sets
     * it back to true, so a false value affects one change at most.
     */
    internal var tapFlag = true

    // Helper
    private fun initializeViews() {
        mapActivity = activity as MapActivity
    }

    // Search data filtering
    override fun onQueryTextSubmit(query: String): Boolean {
        // Storing the submitted text as SEARCH_KEYWORD comes before refreshFragment, so the
        // rebuilt pager sees the new keyword in preferences.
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
        // Returning true tells SearchView that the submit was handled, so it takes no default
        // action.
        return true
    }

    override fun onQueryTextChange(newText: String): Boolean {
        // The search path needs both non-empty text and tapFlag; an empty string, or any text
        // while tapFlag is false, takes the else branch and restores the panels.
        if (newText != "" && tapFlag) {
            listviewA?.setVisibility(View.VISIBLE)
            requireView().findViewById<FrameLayout>(R.id.categoryFrameLayout)?.setVisibility(View.GONE)
            requireView().findViewById<FrameLayout>(R.id.tabFramLayout)?.setVisibility(View.GONE)
            requireView().findViewById<FrameLayout>(R.id.seekBarFramLayout)?.setVisibility(View.GONE)
            requireView().findViewById<ViewPager>(R.id.containerViewPager)?.setVisibility(View.GONE)


            // The latitude, longitude, radius and category are all read from the
            // SHARE_LEAKS_LIST_LAT_LNG preference file, the same file the keyword is written to.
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

            // An empty stored value becomes null so the fallbacks below apply: a stored radius of
            // "" turns into null and is sent as "0.5". A missing (null) value also stays null,
            // because equals("") is false for null, and the category then goes out as "ALL".
            if (selectedRadius.equals(""))
                selectedRadius = null
            if (selectedCategoryId.equals(""))
                selectedCategoryId = null
            searchLeaksLeakers(
                accessToken!!, newText, lastSavedLatitude, lastSavedLongitude,
                selectedRadius
                    ?: "0.5", selectedCategoryId ?: "ALL"
            )

            // Filters the list held by the adapter field with the same text sent to the server.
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
        try {
            // Each call runs setupViewPager again on containerViewPager before any icon is set.
            // This branch binds a TabLayout found in the layout to the pager, while the named
            // branches use the tabLayout field and a pager looked up through the view field.
            if (tabSelectedFlag == null) {
                // This looks up views through requireView(), as the query callbacks do.
                val viewPager = requireView().findViewById<View>(R.id.containerViewPager) as ViewPager
                setupViewPager(viewPager)
                val tabLayout = requireView().findViewById<View>(R.id.tabsTabLayout) as TabLayout
                tabLayout.setupWithViewPager(viewPager)
                tabLayout.getTabAt(0)?.setIcon(resources.getDrawable(R.drawable.ic_leaks_white))
            } else if (tabSelectedFlag.equals("Leaks")) {
                val viewPager = view?.findViewById<View>(R.id.containerViewPager) as ViewPager
                setupViewPager(viewPager)
                tabLayout?.getTabAt(0)?.setIcon(resources.getDrawable(R.drawable.ic_leaks_white))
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


}
