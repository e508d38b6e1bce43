/*
 * Renders clustered LocationModel points on a Google map for a fragment that is declared as a map,
 * Play services connection, location, search-query and marker-drag listener. The inner renderer
 * gives each single item a category icon chosen from its image string. Each group of two or more
 * items gets a circular badge showing how many items it holds. Three IconGenerators produce the
 * badge bitmaps. The renderer's init prepares each of them once with a centered white TextView
 * sized to its background drawable, and the cluster's size decides which generator draws the
 * badge.
 */
package com.pritefen.leakit

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.SearchView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationListener
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterManager
import com.google.maps.android.clustering.view.DefaultClusterRenderer
import com.google.maps.android.ui.IconGenerator
import com.pritefen.leakit.Model.LocationModel
import java.util.concurrent.ExecutionException

/**
 * Because it implements all these callback interfaces, the fragment itself can be passed wherever
 * any of those listeners is expected.
 */
class MapFragment : Fragment(), OnMapReadyCallback,
    GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener,
    LocationListener,
    UserClickCallbacks,
    SearchView.OnQueryTextListener,
    GoogleMap.OnMarkerDragListener {

    companion object {
        /**
         * Other classes can read this request code, for example to match a permission result
         * against 1234, but only the fragment can reassign it.
         */
        var REQUEST_CODE_FOR_PERMISSIONS = 1234
            private set
        val TAG: String = MapFragment::class.java.simpleName
    }

    private var view: View? = null

    /**
     * Declared inner because its field initializers read the enclosing fragment's activity and
     * resources. Fragment resources throw when the fragment is not attached, so the renderer must
     * be built while it is attached.
     */
    inner class MyClusterRenderer(context: Context, map: GoogleMap,
        clusterManager: ClusterManager<LocationModel>) : DefaultClusterRenderer<LocationModel>(context, map, clusterManager) {

        private val mClusterIconGeneratorBig = IconGenerator(activity)
        private val mClusterIconGeneratorMed = IconGenerator(activity)
        private val mClusterIconGeneratorSml = IconGenerator(activity)


        /**
         * All three badge sizes use the same circle drawable, so the badges differ only in which
         * generator draws them.
         */
        internal val clusterIconBig = resources.getDrawable(R.drawable.ic_circle_64)
        internal val clusterIconMed = resources.getDrawable(R.drawable.ic_circle_64)
        internal val clusterIconSml = resources.getDrawable(R.drawable.ic_circle_64)

        /**
         * Runs after the field initializers above, so the generators and drawables already exist
         * when they are configured here.
         */
        init {
            setupIconGen(mClusterIconGeneratorBig, clusterIconBig, context)
            setupIconGen(mClusterIconGeneratorMed, clusterIconMed, context)
            setupIconGen(mClusterIconGeneratorSml, clusterIconSml, context)
        }

        private fun setupIconGen(generator: IconGenerator, drawable: android.graphics.drawable.Drawable, context: Context) {
            // The amu_text id lets IconGenerator.makeIcon write the count string into this
            // TextView. The layout params size the view to the drawable's intrinsic width and
            // height, which keeps the text centered on the circle.
            val view: View = TextView(context).also {
                it.id = R.id.amu_text
                it.gravity = Gravity.CENTER
                it.setTextColor(resources.getColor(android.R.color.white))
                it.layoutParams = FrameLayout.LayoutParams(drawable.intrinsicWidth, drawable.intrinsicHeight)
            }

            generator.setContentView(view)
            generator.setBackground(drawable)
        }

        override fun onBeforeClusterItemRendered(item: LocationModel?, markerOptions: MarkerOptions?) {
            BitmapDescriptorFactory.defaultMarker(300.0f)
            // Matching is exact and case-sensitive, so "food" falls to the default branch. When
            // markerOptions is null, every branch does nothing.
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


        /**
         * Adds no behaviour beyond the base renderer.
         */
        override fun onClusterItemRendered(clusterItem: LocationModel?, marker: Marker?) {
            super.onClusterItemRendered(clusterItem, marker)
        }

        /**
         * For example, 25 items use the big generator and 15 use the medium one. Exactly 10 or
         * fewer use the small one, because the check is strictly greater than 10. Each badge is
         * labelled with the count, such as "25".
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
         * Two or more items at one spot become a count badge, while a lone item is drawn as its
         * own category marker by onBeforeClusterItemRendered.
         */
        override fun shouldRenderAsCluster(cluster: Cluster<LocationModel>): Boolean {
            return cluster.size > 1
        }
    }

}
