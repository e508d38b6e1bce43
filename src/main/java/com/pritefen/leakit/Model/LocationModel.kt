/*
 * Wraps a map location record as a clustering item, parsing its latitude and longitude strings
 * once at construction into a fixed position.
 */
package com.pritefen.leakit.Model

import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.clustering.ClusterItem

data class LocationModel(
    val id: String, val latitude:String, val longitude: String, val titlet: String, val image:String, val tagList:List<HubUsersModel>, val userImg:String, val type:String, var owner:String, var member:String, var admin:String, val leakList:List<HubUsersModel>, var likeCount:String, var commentCount:String, var distance:String, var leakerName:String
) : ClusterItem {
    private val mPosition: LatLng



    init {

        val parseDouble:Double = latitude.toDouble()
        val parseDouble1:Double = longitude.toDouble()
        mPosition = LatLng(parseDouble, parseDouble1)

    }

    override fun getPosition(): LatLng {
        return mPosition
    }

    /**
     * Title and snippet are always empty strings, never null.
     */
    override fun getTitle(): String? {
        return ""
    }

    override fun getSnippet(): String? {
        return ""
    }
}
