package com.pritefen.leakit.Model

import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.clustering.ClusterItem

/**
 * A bare point on the map for the cluster manager, with no title or snippet.
 */
class MyItem(lat: Double, lng: Double) : ClusterItem {

    /**
     * Fixed at construction, so the cluster manager always reads the same position.
     */
    private val mPosition: LatLng = LatLng(lat, lng)

    override fun getPosition(): LatLng {
        return mPosition
    }

    override fun getTitle(): String? {
        return ""
    }

    override fun getSnippet(): String? {
        return ""
    }
}
