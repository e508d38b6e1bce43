/*
 * Shows a list of FollowersModel entries as rows with an avatar, a name, a leak count with
 * distance, and a follow toggle, and sends follow or unfollow requests through RetrofitUtil.
 * onBindViewHolder reads the access token from shared preferences and picks one of two follow
 * views from followersStatus. It also wires two click listeners: tapping the row saves the entry's
 * fields to shared preferences and opens LeakerFollowersDetailsActivity, and tapping the follow
 * area calls followUnfollow with the reverse status. followUnfollow changes the entry in
 * leakersList only after the server replies "success", and then updates the views it was given.
 */
package com.pritefen.leakit.Adapter

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.generic.RoundingParams
import com.facebook.drawee.view.SimpleDraweeView
import com.pritefen.leakit.Activity.LeakerFollowersDetailsActivity
import com.pritefen.leakit.Constants.Constant
import com.pritefen.leakit.Helper.RetrofitError
import com.pritefen.leakit.Helper.RetrofitUtil
import com.pritefen.leakit.Helper.SharedPreferenceHelper
import com.pritefen.leakit.Model.FollowersModel
import com.pritefen.leakit.R

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * context is used for shared preferences, resources, toasts and starting the details activity.
 * leakersList is declared as a read-only List, but its entries are still changed in place when a
 * follow request succeeds.
 */
class FollowersAdapter(var context: Context, val leakersList: List<FollowersModel>) : RecyclerView.Adapter<FollowersAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        val view = LayoutInflater.from(parent.context).inflate(R.layout.leakers_adapter, null)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        // The token is read again on every bind and captured by the follow listener. The !! on the
        // key constant throws if that constant is null.
        val accessToken = SharedPreferenceHelper.getStringFromSharedPrefernce(
            context,
            Constant.SHARE_LOGIN_DETAILS,
            Constant.LOGIN_SHARE_USER_ACCESS_TOKEN!!
        )
        // Only the exact string "true" counts as following. Any other value, including "false" or
        // an empty string, shows the Follow card and hides the Following layout.
        if(leakersList[position].followersStatus=="true") {
            viewHolder.followUnfollowTextViewTwo?.text = "Following"
            viewHolder.fbLinearLayoutTwo?.visibility = View.VISIBLE
            viewHolder.followCardView?.visibility = View.GONE
        }else{
            viewHolder.followUnfollowTextView?.text = "Follow"
            viewHolder.followCardView?.visibility = View.VISIBLE
            viewHolder.fbLinearLayoutTwo?.visibility = View.GONE
        }
        // For example, a leakCount of 3 and a distance of "2 km" give "Leaks(3)| 2 km". The row
        // listener saves the same text under LEAKER_DISTANCE.
        viewHolder.leaksDistanceTextView?.text = "Leaks(" + leakersList[position].leakCount + ")| " + leakersList[position].distance
        viewHolder.leakerNameTextView?.text = leakersList[position].followersName
        // A non-null, non-empty profilePic is loaded as a URI. If parsing or loading throws, the
        // exception is discarded and the view keeps whatever image it already had.
        if(leakersList[position].profilePic !=null && (leakersList[position].profilePic.length>0)){
            try {
                val uri = Uri.parse(leakersList[position].profilePic)
                viewHolder.leakerSimpleDraweeView?.setImageURI(uri)
                val roundingParams: RoundingParams
                val color = context.resources.getColor(android.R.color.white)
                // The 5f corner radius has no visible effect, because roundAsCircle is set to true
                // afterwards. The white border is 2 pixels wide.
                roundingParams = RoundingParams.fromCornersRadius(5f)
                roundingParams.setBorder(color, 2.0f)
                roundingParams.roundAsCircle = true
                viewHolder.leakerSimpleDraweeView?.hierarchy?.roundingParams = roundingParams
            } catch (e: Exception) {
            }
        }else{
            // With no picture, the bundled profile_picture drawable is loaded through an
            // android.resource URI. The same circular, white-bordered rounding is then applied.
            viewHolder.leakerSimpleDraweeView?.setImageURI(Uri.parse("android.resource://" + context.packageName + "/" + R.drawable.profile_picture))
            val roundingParams: RoundingParams
            val color = context.resources.getColor(android.R.color.white)
            roundingParams = RoundingParams.fromCornersRadius(5f)
            roundingParams.setBorder(color, 2.0f)
            roundingParams.roundAsCircle = true
            viewHolder.leakerSimpleDraweeView?.hierarchy?.roundingParams = roundingParams
        }

        // The details screen gets only the extra type=followers in its intent. The entry's name,
        // picture, id, follow status and distance text are passed through the
        // LEAKERS_DETAILS_SHARE preferences, written before the activity starts. The position used
        // here is the one captured when the row was bound.
        viewHolder.leakersLinearLayout?.setOnClickListener {
            SharedPreferenceHelper.addStringInSharedPreference(
                context,
                Constant.LEAKERS_DETAILS_SHARE,
                Constant.LEAKER_NAME,
                leakersList[position].followersName
            )
            SharedPreferenceHelper.addStringInSharedPreference(
                context,
                Constant.LEAKERS_DETAILS_SHARE,
                Constant.LEAKER_PIC,
                leakersList[position].profilePic
            )
            SharedPreferenceHelper.addStringInSharedPreference(
                context,
                Constant.LEAKERS_DETAILS_SHARE,
                Constant.LEAKER_ID,
                leakersList[position].id
            )
            SharedPreferenceHelper.addStringInSharedPreference(
                context,
                Constant.LEAKERS_DETAILS_SHARE,
                Constant.LEAKER_FOLLOW_STATUS,
                leakersList[position].followersStatus
            )
            SharedPreferenceHelper.addStringInSharedPreference(
                context,
                Constant.LEAKERS_DETAILS_SHARE,
                Constant.LEAKER_DISTANCE,
                "Leaks(" + leakersList[position].leakCount + ")| " + leakersList[position].distance
            )
            val intent = Intent(context, LeakerFollowersDetailsActivity::class.java)
            // NEW_TASK is added because startActivity is called on the adapter's stored Context
            // rather than on an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra("type", "followers")
            context.startActivity(intent)
        }

        // The requested status is the reverse of the current one: "false" if the entry is "true",
        // otherwise "true". followUnfollowTextView is force-unwrapped, so the call throws if that
        // view is missing.
        viewHolder.followFollowingLinearLayout?.setOnClickListener {

            if(leakersList[position].followersStatus=="true") {
                followUnfollow(accessToken,leakersList[position].id,"false",position,viewHolder.followUnfollowTextView!!,viewHolder.fbLinearLayoutTwo,viewHolder.followCardView,viewHolder.followUnfollowTextViewTwo)
            } else{
                followUnfollow(accessToken,leakersList[position].id,"true",position,viewHolder.followUnfollowTextView!!,viewHolder.fbLinearLayoutTwo,viewHolder.followCardView,viewHolder.followUnfollowTextViewTwo)
            }




        }

    }

    override fun getItemCount(): Int {
        return leakersList.size
    }


    /**
     * All views are looked up once when the holder is created. Each cast throws if its id is
     * missing from leakers_adapter or refers to a view of another type.
     */
    class ViewHolder(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView) {
        var leakerSimpleDraweeView: SimpleDraweeView? = null
        var leakerNameTextView: TextView? = null
        var blockFlagNameTextView: TextView? = null
        var followUnfollowTextViewTwo: TextView? = null
        var locationTextView: TextView? = null
        var noOfLeaksTextView: TextView? = null
        var leaksDistanceTextView: TextView? = null
        var followUnfollowTextView: TextView? = null
        var leakersLinearLayout: LinearLayout? = null
        var fbLinearLayoutTwo: LinearLayout? = null
        var followFollowingLinearLayout: LinearLayout? = null
        var followCardView: CardView? = null
        init {
            leakerSimpleDraweeView = itemView.findViewById(R.id.leakerSimpleDraweeView) as SimpleDraweeView
            leakerNameTextView = itemView.findViewById(R.id.leakerNameTextView) as TextView
            blockFlagNameTextView = itemView.findViewById(R.id.blockFlagNameTextView) as TextView
            followUnfollowTextViewTwo = itemView.findViewById(R.id.followUnfollowTextViewTwo) as TextView
            locationTextView = itemView.findViewById(R.id.locationTextView) as TextView
            noOfLeaksTextView = itemView.findViewById(R.id.noOfLeaksTextView) as TextView
            leaksDistanceTextView = itemView.findViewById(R.id.leaksDistanceTextView) as TextView
            followUnfollowTextView = itemView.findViewById(R.id.followUnfollowTextView) as TextView
            leakersLinearLayout = itemView.findViewById(R.id.leakersLinearLayout) as LinearLayout
            fbLinearLayoutTwo = itemView.findViewById(R.id.fbLinearLayoutTwo) as LinearLayout
            followFollowingLinearLayout = itemView.findViewById(R.id.followFollowingLinearLayout) as LinearLayout
            followCardView = itemView.findViewById(R.id.followCardView) as CardView
        }
    }

    /**
     * Posts the new follow status for followeeId asynchronously. The reply is matched to the row
     * by position and to the views passed in at click time. On "success", the entry's
     * followersStatus is set to followStatus and the same visibility rules as in onBindViewHolder
     * are applied. On "fail", each error message is shown. An unsuccessful HTTP response, or any
     * other status value, changes nothing.
     */
    fun followUnfollow(
        accessToken: String?,
        followeeId: String?,
        followStatus: String?,
        position: Int,
        followUnfollowTextView: TextView,
        fbLinearLayoutTwo: LinearLayout?,
        followCardView: CardView?,
        followUnfollowTextViewTwo: TextView?
    ) {
        RetrofitUtil.retrofit(Constant.BASE_URL).FollowUnfollow(
            accessToken,
            followeeId,
            followStatus
        ).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (response.isSuccessful) {
                    try {
                        // If the body is null, the !! throws. The outer generic catch handles it,
                        // so the list and the views stay unchanged.
                        val responseString = response.body()!!.string()
                        Log.e("Response", responseString)
                        val jsonObject = JSONObject(responseString)
                        if (jsonObject.optString("status") == "success") {
                            // The model is updated only after the server confirms the change, so a
                            // later rebind shows the status the server accepted.
                            leakersList[position].followersStatus = followStatus!!
                            if(leakersList[position].followersStatus=="true") {
                                followUnfollowTextViewTwo?.text = "Following"
                                fbLinearLayoutTwo?.visibility = View.VISIBLE
                                followCardView?.visibility = View.GONE
                            }else{
                                followUnfollowTextView.text = "Follow"
                                followCardView?.visibility = View.VISIBLE
                                fbLinearLayoutTwo?.visibility = View.GONE
                            }
                        } else if (jsonObject.optString("status") == "fail") {
                            try {
                                // If "errors" is missing, optJSONArray returns null. The length()
                                // call then throws, and the Exception catch handles it, so no
                                // toast appears. Each error entry's "msg" is shown as its own long
                                // toast.
                                val jsonArray = jsonObject.optJSONArray("errors")
                                for (i in 0 until jsonArray.length()) {
                                    val errorMsg = jsonArray.optJSONObject(i).optString("msg")
                                    Toast.makeText(context, errorMsg, Toast.LENGTH_LONG).show()
                                }
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
            }

            // This runs when no HTTP response arrives at all. RetrofitError turns the throwable
            // into a message shown as a short toast, and any exception from building or showing
            // that message is discarded.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                t.printStackTrace()
                try {
                    val errorMsg = RetrofitError.showErrorMessage(t)
                    Toast.makeText(context, errorMsg.toString(), Toast.LENGTH_SHORT).show()
                } catch (e: Exception) {
                }
            }
        })

    }
}
