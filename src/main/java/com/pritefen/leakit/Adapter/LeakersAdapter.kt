/*
 * Shows each LeakersModel entry as a RecyclerView row with its name, location, leak count, avatar,
 * block label and a follow toggle. onCreateViewHolder inflates the row, and the nested ViewHolder
 * looks up its child views once; onBindViewHolder then fills them from the item at the given
 * position and attaches two click listeners. Tapping the row saves that item's fields to shared
 * preferences under LEAKERS_DETAILS_SHARE and then starts a details activity chosen by the type
 * string. Tapping the follow area calls followUnfollow, which sends a Retrofit request and, only
 * on a "success" status, changes the list item's followStatus and swaps the two follow widgets.
 * The list is shared state: the callback writes into it, and later binds and clicks read the
 * changed status.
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

import com.facebook.drawee.generic.RoundingParams
import com.facebook.drawee.view.SimpleDraweeView
import com.pritefen.leakit.Activity.LeakerFollowersDetailsActivity
import com.pritefen.leakit.Activity.LeakersDetailsActivity
import com.pritefen.leakit.Constants.Constant
import com.pritefen.leakit.Helper.RetrofitError
import com.pritefen.leakit.Helper.RetrofitUtil
import com.pritefen.leakit.Helper.SharedPreferenceHelper
import com.pritefen.leakit.Model.LeakersModel
import com.pritefen.leakit.R

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

/**
 * type changes behaviour by case-insensitive match: "FollowersActivity" picks
 * LeakersDetailsActivity on row tap, and "LeakersFragment" shows the leaks and distance line.
 * context is used for preferences, resources, toasts and starting activities.
 */
class LeakersAdapter(var context: Context, var type: String, val leakersList: List<LeakersModel>) : androidx.recyclerview.widget.RecyclerView.Adapter<LeakersAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LeakersAdapter.ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        // With a null root, the row root's layout_ attributes are not turned into LayoutParams
        // here, so the RecyclerView supplies its own when it adds the row.
        val listItem = layoutInflater.inflate(R.layout.leakers_adapter, null)
        val viewHolder = ViewHolder(listItem)
        return viewHolder
    }

    /**
     * Caches the row's child lookups so binding does not search the view tree each time.
     */
    class ViewHolder(itemLayoutView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemLayoutView) {
        var leakerSimpleDraweeView: SimpleDraweeView?
        var leakerNameTextView: TextView?
        var blockFlagNameTextView: TextView?
        var locationTextView: TextView?
        var noOfLeaksTextView: TextView?
        var followUnfollowTextView: TextView?
        var leakersLinearLayout: LinearLayout?
        var followUnfollowTextViewTwo: TextView?
        var leaksDistanceTextView: TextView?
        var fbLinearLayoutTwo: LinearLayout?
        var followFollowingLinearLayout: LinearLayout?
        var followCardView: CardView?

        init {
            // Each `as` cast throws if the id is missing or the view has a different type, so the
            // row layout must contain all twelve ids with these view classes.
            leakerSimpleDraweeView = itemLayoutView!!.findViewById<View>(R.id.leakerSimpleDraweeView) as SimpleDraweeView
            leakerNameTextView = itemLayoutView!!.findViewById(R.id.leakerNameTextView) as TextView
            blockFlagNameTextView = itemLayoutView!!.findViewById(R.id.blockFlagNameTextView) as TextView
            locationTextView = itemLayoutView!!.findViewById(R.id.locationTextView) as TextView
            noOfLeaksTextView = itemLayoutView!!.findViewById(R.id.noOfLeaksTextView) as TextView
            followUnfollowTextView = itemLayoutView!!.findViewById(R.id.followUnfollowTextView) as TextView
            leakersLinearLayout = itemLayoutView!!.findViewById(R.id.leakersLinearLayout) as LinearLayout
            followUnfollowTextViewTwo = itemLayoutView!!.findViewById(R.id.followUnfollowTextViewTwo) as TextView
            leaksDistanceTextView = itemLayoutView!!.findViewById(R.id.leaksDistanceTextView) as TextView
            fbLinearLayoutTwo = itemLayoutView!!.findViewById(R.id.fbLinearLayoutTwo) as LinearLayout
            followFollowingLinearLayout = itemLayoutView!!.findViewById(R.id.followFollowingLinearLayout) as LinearLayout
            followCardView = itemLayoutView!!.findViewById(R.id.followCardView) as CardView
        }
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        // Read again on every bind and captured by the follow listener below, then passed to the
        // request as is, even if null.
        var accessToken = SharedPreferenceHelper.getStringFromSharedPrefernce(context, Constant.SHARE_LOGIN_DETAILS, Constant.LOGIN_SHARE_USER_ACCESS_TOKEN!!)

        // Exact string match, so only "true" shows "Unblock"; any other value, including null,
        // shows "Block". Only the label is set here, with no click handling.
        if (leakersList.get(position).leakerBlockFlag.equals("true")) {
            viewHolder.blockFlagNameTextView?.setText("Unblock")
        } else {
            viewHolder.blockFlagNameTextView?.setText("Block")
        }
        viewHolder?.leakerNameTextView?.setText(leakersList.get(position).leakerName)
        viewHolder?.locationTextView?.setText(leakersList.get(position).locationName)
        // For example, a leakCount of 5 gives "Leaks: 5".
        viewHolder?.noOfLeaksTextView?.setText("Leaks: " + leakersList[position].leakCount)

        // Loads the remote picture only when the value is non-null and non-empty. Any exception
        // while parsing or styling is caught and ignored, which leaves the image view as it was.
        if (leakersList[position].leakerPic != null && leakersList[position].leakerPic.toString().length > 0) {
            try {
                val imageUri = Uri.parse(leakersList[position].leakerPic)
                viewHolder?.leakerSimpleDraweeView?.setImageURI(imageUri)
                val borderColor: Int = context.resources.getColor(android.R.color.white)
                val borderWidth = 2f
                val roundingParams = RoundingParams.fromCornersRadius(5f)
                roundingParams.setBorder(borderColor, borderWidth)
                // With roundAsCircle set, the avatar is drawn as a circle with a 2-pixel white
                // border.
                roundingParams.roundAsCircle = true
                viewHolder?.leakerSimpleDraweeView?.hierarchy?.setRoundingParams(roundingParams)
            } catch (e: Exception) {
            } finally {
            }
        } else {
            viewHolder?.leakerSimpleDraweeView?.setImageURI(Uri.parse(("android.resource://" + context.packageName) + "/" + R.drawable.default_profile_pcs))

            val borderColor: Int = context.resources.getColor(android.R.color.white)
            val borderWidth = 2f
            val roundingParams = RoundingParams.fromCornersRadius(5f)
            roundingParams.setBorder(borderColor, borderWidth)
            roundingParams.roundAsCircle = true
            viewHolder?.leakerSimpleDraweeView?.hierarchy?.setRoundingParams(roundingParams)
        }

        viewHolder?.leakersLinearLayout?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // The details screen is expected to read these five values back from
                // LEAKERS_DETAILS_SHARE, so they are written before the activity is started.
                SharedPreferenceHelper.addStringInSharedPreference(context, Constant.LEAKERS_DETAILS_SHARE, Constant.LEAKER_NAME, leakersList[position].leakerName)
                SharedPreferenceHelper.addStringInSharedPreference(context, Constant.LEAKERS_DETAILS_SHARE, Constant.LEAKER_PIC, leakersList[position].leakerPic)
                SharedPreferenceHelper.addStringInSharedPreference(context, Constant.LEAKERS_DETAILS_SHARE, Constant.LEAKER_ID, leakersList[position].leakerId)
                SharedPreferenceHelper.addStringInSharedPreference(context, Constant.LEAKERS_DETAILS_SHARE, Constant.LEAKER_FOLLOW_STATUS, leakersList[position].followStatus)
                // For example, leakCount 3 and distance 1.2 are stored as "Leaks(3)| Distance 1.2
                // miles".
                SharedPreferenceHelper.addStringInSharedPreference(context, Constant.LEAKERS_DETAILS_SHARE, Constant.LEAKER_DISTANCE, "Leaks(" +
                        leakersList[position].leakCount + ")| Distance " + leakersList[position].distance + " miles")

                // Any type other than "FollowersActivity", including "LeakersFragment", opens
                // LeakerFollowersDetailsActivity.
                if (type.equals("FollowersActivity", true)) {
                    var intent = Intent(context, LeakersDetailsActivity::class.java)
                    // Starting an activity from a non-Activity context requires
                    // FLAG_ACTIVITY_NEW_TASK, and the adapter only holds a plain Context.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent)
                } else {
                    var intent = Intent(context, LeakerFollowersDetailsActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent)
                }
            }
        })

        // Both branches set the visibility of both widgets so that a recycled row does not keep
        // the previous item's follow state.
        if (leakersList.get(position).followStatus.equals("true")) {
            viewHolder.followUnfollowTextViewTwo?.setText("Following")
            viewHolder.fbLinearLayoutTwo?.visibility = View.VISIBLE
            viewHolder.followCardView?.visibility = View.GONE
        } else {
            viewHolder.followUnfollowTextView?.setText("Follow")
            viewHolder.followCardView?.visibility = View.VISIBLE
            viewHolder.fbLinearLayoutTwo?.visibility = View.GONE
        }

        viewHolder.followFollowingLinearLayout?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The status is read from the list when the tap happens, not at bind time, so
                // after a successful toggle the next tap sends the opposite value: "false" to
                // unfollow, "true" to follow.
                if (leakersList.get(position).followStatus.equals("true")) {
                    followUnfollow(accessToken, leakersList[position].leakerId, "false", position, viewHolder?.followUnfollowTextView!!, viewHolder.fbLinearLayoutTwo, viewHolder.followCardView, viewHolder.followUnfollowTextViewTwo)
                } else {
                    followUnfollow(accessToken, leakersList[position].leakerId, "true", position, viewHolder?.followUnfollowTextView!!, viewHolder.fbLinearLayoutTwo, viewHolder.followCardView, viewHolder.followUnfollowTextViewTwo)
                }
            }
        })

        if (type.equals("LeakersFragment", true)) {
            viewHolder?.leaksDistanceTextView?.visibility = View.VISIBLE
            // A stored distance of "0" is shown as "0.00"; any other value is shown exactly as
            // stored.
            if (leakersList[position].distance.equals("0", true)) {
                viewHolder?.leaksDistanceTextView?.setText("Leaks(" + leakersList[position].leakCount + ")| Distance 0.00 miles")
            } else {
                viewHolder?.leaksDistanceTextView?.setText("Leaks(" + leakersList[position].leakCount + ")| Distance " + leakersList[position].distance + " miles")
            }
        } else {
            // Hidden for every other type so that the extra line never appears outside that
            // screen.
            viewHolder?.leaksDistanceTextView?.visibility = View.GONE
        }
    }

    /**
     * Equal to the list size; the list itself is never replaced, and only its items' followStatus
     * values change.
     */
    override fun getItemCount(): Int {
        return leakersList.size
    }

    /**
     * Sends the wanted new state in followStatus. The call is asynchronous, and the passed views
     * are updated in the callback only after the server reports success.
     */
    fun followUnfollow(accessToken: String?, followeeId: String?, followStatus: String?, position: Int, followUnfollowTextView: TextView, fbLinearLayoutTwo: LinearLayout?, followCardView: CardView?, followUnfollowTextViewTwo: TextView?) {

        RetrofitUtil.retrofit(Constant.BASE_URL).FollowUnfollow(accessToken, followeeId, followStatus).enqueue(object : retrofit2.Callback<ResponseBody> {
            override fun onResponse(call: retrofit2.Call<ResponseBody>, response: retrofit2.Response<ResponseBody>) {
                // Responses that are not successful are dropped without any message to the user.
                if (response.isSuccessful()) {
                    try {
                        // The body can be read only once. A null body makes `!!` throw, and the
                        // generic catch below handles that.
                        val body = response.body()!!.string()

                        Log.e("Response", body)

                        var obj = JSONObject(body)

                        // Any status other than "success" or "fail" leaves both the list and the
                        // views unchanged.
                        if (obj.optString("status").equals("success")) {
                            // The list is updated first, so later binds and taps see the new state
                            // even if the row is recycled.
                            leakersList[position].followStatus = followStatus!!

                            if (leakersList.get(position).followStatus.equals("true")) {
                                followUnfollowTextViewTwo?.setText("Following")
                                fbLinearLayoutTwo?.visibility = View.VISIBLE
                                followCardView?.visibility = View.GONE
                            } else {
                                followUnfollowTextView?.setText("Follow")
                                followCardView?.visibility = View.VISIBLE
                                fbLinearLayoutTwo?.visibility = View.GONE
                            }

                        } else if (obj.optString("status").equals("fail")) {
                            try {
                                // Each error object's "msg" is shown as its own long toast. If
                                // "errors" is missing, optJSONArray returns null, length() throws,
                                // and the Exception catch handles it.
                                val jsonArray = obj.optJSONArray("errors")
                                for (i in 0 until jsonArray.length()) {
                                    val jsonObject = jsonArray.optJSONObject(i)
                                    var msg = jsonObject.optString("msg")
                                    Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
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

            // Runs on network or conversion failure. The error text from
            // RetrofitError.showErrorMessage is shown in a short toast, and any exception while
            // building it is ignored.
            override fun onFailure(call: retrofit2.Call<ResponseBody>, t: Throwable) {
                t.printStackTrace()
                try {
                    val error = RetrofitError.showErrorMessage(t)
                    Toast.makeText(context, error.toString(), Toast.LENGTH_SHORT).show()
                } catch (e: Exception) {
                }
            }
        })
    }
}
