/*
 * Feeds an autocomplete field with Places predictions. Typing runs performFiltering, which calls
 * getPredictions and blocks on the Places request for up to 60 seconds. publishResults then swaps
 * the result into mResultList, which getCount and getItem read. setGoogleApiClient needs an
 * already connected client: one passed while still connecting is dropped, so it has to be set
 * again once connected.
 */
package com.pritefen.leakit.Adapter

import android.content.Context
import android.util.Log
import android.widget.ArrayAdapter
import android.widget.Filter
import android.widget.Filterable
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.places.AutocompleteFilter
import com.google.android.gms.location.places.Places
import com.google.android.gms.maps.model.LatLngBounds
import java.util.concurrent.TimeUnit

/**
 * Suggestions for a place field: the Places autocomplete predictions for the typed text within
 * the given bounds, each kept as a PlaceAutocomplete (place id and description). Nothing is
 * suggested while no connected GoogleApiClient is set.
 */
class PlaceArrayAdapter(context: Context, resource: Int, private val mBounds: LatLngBounds,
                        private val mPlaceFilter: AutocompleteFilter?) :
        ArrayAdapter<PlaceArrayAdapter.PlaceAutocomplete>(context, resource), Filterable {

    private var mGoogleApiClient: GoogleApiClient? = null
    /**
     * Replaced whole by publishResults, never edited in place. getCount and getItem read this
     * list, not ArrayAdapter's own items.
     */
    private var mResultList: ArrayList<PlaceAutocomplete> = ArrayList()

    fun setGoogleApiClient(googleApiClient: GoogleApiClient?) {
        // A client that is not connected yet is stored as null, not kept for later.
        mGoogleApiClient = if (googleApiClient != null && googleApiClient.isConnected) googleApiClient else null
    }

    override fun getCount(): Int {
        return mResultList.size
    }

    override fun getItem(position: Int): PlaceAutocomplete? {
        // Indexes mResultList directly, so the position must be below getCount.
        return mResultList[position]
    }

    private fun getPredictions(constraint: CharSequence): ArrayList<PlaceAutocomplete>? {
        val client = mGoogleApiClient ?: return null
        // await blocks the calling thread. Filter calls performFiltering on a worker thread, not
        // the UI thread.
        val predictions = Places.GeoDataApi.getAutocompletePredictions(client, constraint.toString(), mBounds, mPlaceFilter)
                .await(60, TimeUnit.SECONDS)
        // On failure the buffer is released and null is returned, so the filter publishes zero
        // results.
        if (!predictions.status.isSuccess) {
            Log.e(TAG, "Error getting place predictions: " + predictions.status.toString())
            predictions.release()
            return null
        }
        val resultList = ArrayList<PlaceAutocomplete>()
        for (prediction in predictions) {
            // getFullText(null) gives the full description with no style applied to the matched
            // parts.
            resultList.add(PlaceAutocomplete(prediction.placeId.toString(), prediction.getFullText(null)))
        }
        // Released once the needed values have been copied into PlaceAutocomplete objects.
        predictions.release()
        return resultList
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                val results = FilterResults()
                // A null constraint returns empty results without any request.
                if (constraint != null) {
                    val resultList = getPredictions(constraint)
                    if (resultList != null) {
                        results.values = resultList
                        results.count = resultList.size
                    }
                }
                return results
            }

            @Suppress("UNCHECKED_CAST")
            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                // Zero results only invalidate the list. The previous mResultList stays in place.
                if (results != null && results.count > 0) {
                    mResultList = results.values as ArrayList<PlaceAutocomplete>
                    notifyDataSetChanged()
                } else {
                    notifyDataSetInvalidated()
                }
            }
        }
    }

    class PlaceAutocomplete(var placeId: CharSequence, var description: CharSequence) {
        override fun toString(): String {
            // ArrayAdapter and the autocomplete field show an item through toString, so the
            // description is what appears.
            return description.toString()
        }
    }

    companion object {
        private const val TAG = "PlaceArrayAdapter"
    }
}
