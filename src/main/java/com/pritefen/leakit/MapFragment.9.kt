/*
 * A map fragment that records a user checking into or out of a hub and feeds the user's leak
 * locations into a marker cluster manager. checkInOut sends one request and, when the server
 * reports success, updates the given text view, the given LocationModel's member flag, the
 * check-in icon and several shared-preference entries so the rest of the app sees the new hub
 * state. addPersonItems copies myLeaksList into mClusterManager and re-clusters; while the list is
 * empty it re-posts itself one second later. The file also holds a small pager adapter, a distance
 * helper and a screen on/off receiver.
 */
package com.pritefen.leakit

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.SearchView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationListener
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.Marker
import com.google.maps.android.clustering.ClusterManager
import com.pritefen.leakit.Constants.Constant
import com.pritefen.leakit.Helper.RetrofitError
import com.pritefen.leakit.Helper.RetrofitUtil
import com.pritefen.leakit.Helper.SharedPreferenceHelper
import com.pritefen.leakit.Model.Category
import com.pritefen.leakit.Model.LocationModel

import de.hdodenhof.circleimageview.CircleImageView

import java.util.ArrayList
import java.util.HashMap

import kotlin.math.pow

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implements the map, location, search and marker-drag callbacks; of those shown here, the
 * connection and user-click callbacks are empty.
 */
class MapFragment : Fragment(), OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, UserClickCallbacks, SearchView.OnQueryTextListener, GoogleMap.OnMarkerDragListener {

    /**
     * Every use goes through ?. so while this is null, clearing, adding and clustering do nothing.
     */
    private var mClusterManager: ClusterManager<LocationModel>?= null
    private var view: View?= null
    internal var checkInOutCircleImageView:CircleImageView? =null 
    private var markers: HashMap<Marker, Map<String, Any?>>? = null
    /**
     * Source for addPersonItems; each entry is added to the cluster manager as an item.
     */
    private var myLeaksList: MutableList<LocationModel> = ArrayList()




    /**
     * Responses that are not HTTP-successful are ignored without feedback, and exceptions while
     * parsing the body are only printed.
     */
    fun checkInOut(accessToken: String?, hubId: String?, status: String?, checkInOutTextView: TextView, list: LocationModel, latitude: Double?, longitude: Double?) {
        // Kotlin's toString on a null Double yields the text "null", so a missing coordinate is
        // still sent as that string.
        val call = RetrofitUtil.retrofit(Constant.BASE_URL).HubCheckInOut(accessToken, hubId, status, latitude.toString(), longitude.toString())
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {

                if (response.isSuccessful) {
                    try {
                        val responseString = response.body()!!.string()
                        Log.e("Response", responseString)
                        val jsonObject = JSONObject(responseString)
                        // Only an exact lowercase "success" or "fail" is handled; any other status
                        // value leaves the UI and preferences unchanged.
                        if (jsonObject.optString("status").equals("success")) {
                            // The progress dialog is hidden here only when LEAK_HUB_ID is empty or
                            // the literal text "null"; otherwise it stays up after this call.
                            if (Constant.LEAK_HUB_ID?.length == 0 || Constant.LEAK_HUB_ID.equals("null", ignoreCase = true)){
                                hideProgressDialog()
                            }
                            // The requested status, not the server reply, picks the branch, so the
                            // caller must pass "in" or "out" (case-insensitive) for anything to
                            // change.
                            if (status.equals("in", ignoreCase = true)) {
                                checkInOutTextView.setText(R.string.checkOutHubStr)
                                list.member = "true";
                                // Checking in stores the hub id in both SHARE_HUB_DETAILS_DATA and
                                // SHARE_HUB_POST; checking out later blanks the same two keys, so
                                // the two stay in step.
                                SharedPreferenceHelper.addStringInSharedPreference(activity, Constant.SHARE_HUB_DETAILS_DATA, Constant.HUB_ID, hubId)
                                SharedPreferenceHelper.addStringInSharedPreference(activity, Constant.SHARE_HUB_POST, Constant.HUB_ID, hubId)
                                SharedPreferenceHelper.addStringInSharedPreference(activity, Constant.SHARE_HUB_DETAILS_DATA, Constant.HUB_MEMBER_STATUS, list.member)
                                SharedPreferenceHelper.addStringInSharedPreference(activity, Constant.SHARE_LEAK_TYPE, Constant.HUB_ROLE, list.member)
                                if (list.member.equals("true", ignoreCase = true)) {
                                    SharedPreferenceHelper.addStringInSharedPreference(activity, Constant.SHARE_HUB_POST, Constant.HUB_ROLE, "M")
                                }
                                checkInOutCircleImageView?.visibility = View.VISIBLE

                                // HUB_CHECK_IN_OUT is stored as the text "true" or "false", not a
                                // boolean.
                                SharedPreferenceHelper.addStringInSharedPreference(activity, Constant.HUB_CHECK_IN_OUT_STATUS, Constant.HUB_CHECK_IN_OUT, "true")
                            } else if (status.equals("out", ignoreCase = true)) {
                                checkInOutTextView.setText(R.string.checkIntoHubStr)
                                list.member="false";
                                SharedPreferenceHelper.addStringInSharedPreference(activity, Constant.SHARE_HUB_DETAILS_DATA, Constant.HUB_MEMBER_STATUS, list.member)
                                SharedPreferenceHelper.addStringInSharedPreference(activity, Constant.HUB_CHECK_IN_OUT_STATUS, Constant.HUB_CHECK_IN_OUT, "false")

                                checkInOutCircleImageView?.visibility = View.GONE
                                SharedPreferenceHelper.addStringInSharedPreference(activity, Constant.SHARE_HUB_DETAILS_DATA, Constant.HUB_ID, "")
                                SharedPreferenceHelper.addStringInSharedPreference(activity, Constant.SHARE_HUB_POST, Constant.HUB_ID, "")                            }

                        } else if (jsonObject.optString("status").equals("fail")){
                            try {
                                // optJSONArray returns null when "message" is absent or not an
                                // array, and the length call then throws, which the generic catch
                                // below absorbs, so no toast appears.
                                val jsonArray = jsonObject.optJSONArray("message")
                                // One long toast is shown per entry's "msg" field.
                                for (i in 0..jsonArray.length() - 1) {
                                    val message = jsonArray.optJSONObject(i).optString("msg")
                                    Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
                                }
                                if (Constant.LEAK_HUB_ID?.length == 0 || Constant.LEAK_HUB_ID.equals("null", ignoreCase = true)){
                                    hideProgressDialog()
                                }
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            }catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                // Log error here since request failed
                t.printStackTrace()
                // If building or showing the error message throws, the exception is discarded and
                // the progress dialog may stay visible.
                try {
                    val error = RetrofitError.showErrorMessage(t)
                    hideProgressDialog()
                    Toast.makeText(activity, error.toString(), Toast.LENGTH_SHORT).show()
                } catch (e: Exception) {

                }
            }
        })
    }

    @Throws(NullPointerException::class, JSONException::class, Exception::class)
    fun getCheckInOutStatus(accessToken: String) {
        val call = RetrofitUtil.retrofit(Constant.BASE_URL).getHubChaeckInOutStatus(accessToken)
        // Parsing and handling of the reply happen in CheckInOutStatusCallback, which receives
        // this fragment.
        call.enqueue(CheckInOutStatusCallback(this))
    }

    /**
     * Rebuilds the clusters from myLeaksList: the old items are cleared first so repeated calls do
     * not duplicate markers.
     */
    internal fun addPersonItems() {
        if (myLeaksList != null) {
            try {
                if (myLeaksList != null && myLeaksList.size > 0) {
                    mClusterManager?.clearItems()
                    for (i in 0 until myLeaksList.size) {
                        var list = myLeaksList.get(i)
                        mClusterManager?.addItem(list)
                    }
                } else {
                    // Existing markers are cleared only when some are present before the empty
                    // list schedules a retry.
                    if (mClusterManager?.markerCollection?.markers != null && mClusterManager?.markerCollection?.markers?.size!! > 0) {
                        mClusterManager?.clearItems()
                    }
                    // Retry once the leak list has been loaded
                    Handler().postDelayed(Runnable() {
                        addPersonItems()
                    }, 1000)

                }
                // Runs in both branches so the map reflects the cleared or refilled items.
                mClusterManager?.cluster()
            }
            catch (ex: IndexOutOfBoundsException){

            }
        }
    }

    // Haversine distance in miles
    private fun distance(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
        // Earth radius in miles. Example: two points one degree of latitude apart on the same
        // meridian give dLat ≈ 0.017453 rad, a1 ≈ 7.6e-5, c1 ≈ 0.017453, so dist ≈ 69.1 miles.
        val earthRadius = 3958.75
        val dLat1 = Math.toRadians(lat2 - lat1)
        val dLng = Math.toRadians(lon2 - lon1)
        val sindLat = Math.sin(dLat1 / 2)
        val sindLng = Math.sin(dLng / 2)
        // The longitude term is scaled by the cosine of both latitudes, since meridians converge
        // towards the poles.
        val a1 = sindLat.pow(2.0) + sindLng.pow(2.0) * Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
        // atan2 keeps the angle accurate for both very small and near-antipodal distances.
        val c1 = 2 * Math.atan2(Math.sqrt(a1), Math.sqrt(1 - a1))
        val dist = earthRadius * c1
        return dist
    }


    /**
     * Keeps fragments and titles in two parallel lists, so a position indexes both; pages must be
     * added through addFragment to keep them aligned.
     */
    class Adapter(manager: FragmentManager) : FragmentPagerAdapter(manager) {
        private val mFragmentList = ArrayList<Fragment>()
        private val mFragmentTitleList = ArrayList<String>()

        override fun getItem(position: Int): Fragment {
            return mFragmentList[position]
        }

        override fun getCount(): Int {
            return mFragmentList.size
        }

        fun addFragment(fragment: Fragment, title: String) {
            mFragmentList.add(fragment)
            mFragmentTitleList.add(title)
        }

        override fun getPageTitle(position: Int): CharSequence? {
            // An out-of-range position throws, as getItem does; valid positions run from 0 to
            // getCount() - 1.
            return mFragmentTitleList[position]
        }
    }

    override fun onConnectionFailed(connectionResult: ConnectionResult) {}


    override fun onConnectionSuspended(i: Int) {}


    override fun onUserClick(cotegory: Category) {

    }

    // to check the screen  is in ON stage or in OFF Stage
    class ScreenStateReceiver : BroadcastReceiver() {
        /**
         * Compares the broadcast action against the system screen-on and screen-off actions; both
         * branches currently take no action.
         */
        override fun onReceive(context: Context, intent: Intent) {
            if (Intent.ACTION_SCREEN_ON == intent.action) {
            } else if (Intent.ACTION_SCREEN_OFF == intent.action) {
            }
        }
    }


}
