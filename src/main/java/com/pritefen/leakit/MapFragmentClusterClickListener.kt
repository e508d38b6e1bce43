/*
 * Reacts to a click on a clustered leak's info window by finding the leak with the same id in the
 * fragment's list. It stores that leak's marker on the fragment. If location access is allowed, it
 * moves the camera and closes the info window. It then saves the id and opens the details screen.
 * All state it touches lives in the fragment's public fields.
 */
package com.pritefen.leakit

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.view.View

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.maps.android.clustering.ClusterManager
import com.pritefen.leakit.Activity.LeaksDetailsActivity
import com.pritefen.leakit.Constants.Constant
import com.pritefen.leakit.Helper.SharedPreferenceHelper
import com.pritefen.leakit.Model.LocationModel

/**
 * Opens the leak details screen when the info window of a clustered leak marker is clicked.
 */
class MapFragmentClusterClickListener(
        private val fragment: MapFragment,
        private val clusterRenderer: MapFragment.MyClusterRenderer?
) : ClusterManager.OnClusterItemInfoWindowClickListener<LocationModel> {

    override fun onClusterItemInfoWindowClick(stringClusterItem: LocationModel) {
        if (fragment.myLeaksList != null) {
            // A null list or an id with no match does nothing. Only the first match is handled,
            // because of the break below.
            for (locationModel in fragment.myLeaksList!!) {
                if (stringClusterItem.id == locationModel.id) {
                    // A null renderer leaves lastMarkerView null, so the hideInfoWindow step is
                    // skipped.
                    fragment.lastMarkerView = clusterRenderer?.getMarker(stringClusterItem)

                    if (Build.VERSION.SDK_INT >= 23) {
                        // A null activity makes both comparisons false, so the camera step is
                        // skipped.
                        if(fragment.activity?.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                                == PackageManager.PERMISSION_GRANTED &&
                                fragment.activity?.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                                == PackageManager.PERMISSION_GRANTED
                                && fragment.mLatLng != null
                                && fragment.mGoogleMap != null){
                            // Centers on the fragment's stored mLatLng at zoom 14, not on the
                            // clicked item's position.
                            val update = CameraUpdateFactory.newLatLngZoom(fragment.mLatLng!!, 14.0f)
                            fragment.mGoogleMap?.moveCamera(update)
                            if (fragment.lastMarkerView != null){
                                fragment.lastMarkerView?.hideInfoWindow()
                            }
                            if (fragment.profileCircleImageView?.visibility == View.GONE){
                                fragment.profileCircleImageView?.visibility = View.VISIBLE
                            }

                        }
                    }

                    val idString = locationModel.id

                    SharedPreferenceHelper.addStringInSharedPreference(
                            fragment.context,
                            Constant.SHARE_LEAKS_POST_ID,
                            Constant.POST_ID,
                            idString
                    )

                    Intent(fragment.context, LeaksDetailsActivity::class.java)
                            .apply {
                                putExtra("GoBack", "Map")
                                // Assigning flags replaces any flags already set on the intent.
                                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            }
                            .also {
                                // A detached fragment has a null context, so nothing starts even
                                // though the id was already saved.
                                fragment.context?.startActivity(it)
                            }
                    break
                }
            }
        }
    }

}
