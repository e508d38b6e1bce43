/*
 * Handles the reply to the map's leaks-and-leakers search for a MapFragment. It turns the reply
 * into SearchModel rows, leaks first and then leakers, each with an optional image URL and place
 * name. It then replaces the fragment's adapter and attaches the new adapter to its list view.
 */
package com.pritefen.leakit

import android.util.Log
import android.widget.Toast
import com.pritefen.leakit.Adapter.ListViewAdapter
import com.pritefen.leakit.Helper.RetrofitError
import com.pritefen.leakit.Model.SearchModel
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Shows the leaks and leakers found for the map's search text in the fragment's result list: each
 * leak by its title, category icon and place, each leaker by name, picture and place.
 */
class SearchLeaksLeakersCallback(private val fragment: MapFragment) : Callback<ResponseBody> {

    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        // If the fragment is no longer attached to an activity, the reply is dropped.
        val context = fragment.activity ?: return
        // Non-2xx replies are ignored without a message.
        if (response.isSuccessful) {
            try {
                val jsonObject = JSONObject(response.body()!!.string())
                if (jsonObject.optString("status").equals("success")) {
                    val searchList = ArrayList<SearchModel>()
                    val categoryPicLink = jsonObject.optString("categoryPicLink")
                    val profilePicLink = jsonObject.optString("profilePicLink")
                    val leaks = jsonObject.optJSONArray("leaks")
                    for (i in 0 until (leaks?.length() ?: 0)) {
                        val leak = leaks!!.optJSONObject(i)
                        // A missing or empty category image_name gives a null icon; otherwise the
                        // icon URL is categoryPicLink followed by the name.
                        val image = leak.optJSONObject("category")?.optString("image_name")
                        searchList.add(SearchModel(leak.optString("title"),
                                if (image.isNullOrEmpty()) null else categoryPicLink + image, placeName(leak)))
                    }
                    val leakers = jsonObject.optJSONArray("leakers")
                    for (i in 0 until (leakers?.length() ?: 0)) {
                        val leaker = leakers!!.optJSONObject(i)
                        val picture = leaker.optString("profilePicture")
                        searchList.add(SearchModel(leaker.optString("userFullName"),
                                if (picture.isEmpty() || picture == "null") null else profilePicLink + picture, placeName(leaker)))
                    }
                    // A new adapter is built on each successful reply, so earlier results are
                    // replaced rather than appended to.
                    fragment.adapter = ListViewAdapter(context.baseContext, searchList)
                    // If listviewA is null, only the fragment's adapter field changes.
                    fragment.listviewA?.adapter = fragment.adapter
                } else if (jsonObject.optString("status").equals("fail")) {
                    val errors = jsonObject.optJSONArray("errors")
                    for (i in 0 until (errors?.length() ?: 0)) {
                        Toast.makeText(context, errors!!.optJSONObject(i).optString("msg"), Toast.LENGTH_LONG).show()
                    }
                }
            } catch (e: JSONException) {
                // Only JSON errors are caught here and logged.
                e.printStackTrace()
            }
        }
    }

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        // Failures are only logged, and the list keeps its previous results.
        Log.d("SearchLeaksLeakers", RetrofitError.showErrorMessage(t))
    }

    private fun placeName(item: JSONObject): String? {
        return item.optJSONArray("place")?.optJSONObject(0)?.optString("location")
    }
}
