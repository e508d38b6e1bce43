/*
 * Shows a list of leakers in a RecyclerView, each row with a name, a round avatar and a follow
 * control, and lets the user open a leaker or toggle following them. onBindViewHolder fills a row
 * from leakersList and sets two click listeners: one writes the chosen leaker into shared
 * preferences and then starts a screen, the other calls followUnfollow. followUnfollow sends the
 * change through Retrofit. When the server answers with status "success", it writes the new status
 * back into leakersList, swaps the row's two follow views and sends a local broadcast. leakersList
 * is state shared by the bind code, the listeners and the network callback, all of which index it
 * by the bound position.
 */
package com.pritefen.leakit.Adapter

import android.app.Activity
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
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.generic.RoundingParams
import com.facebook.drawee.view.SimpleDraweeView
import com.pritefen.leakit.Activity.LeakersDetailsActivity
import com.pritefen.leakit.Activity.ProfileActivity
import com.pritefen.leakit.Constants.Constant
import com.pritefen.leakit.Helper.RetrofitError
import com.pritefen.leakit.Helper.RetrofitUtil
import com.pritefen.leakit.Helper.SharedPreferenceHelper
import com.pritefen.leakit.Model.LeakerLeakersModel
import com.pritefen.leakit.R

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * context must be an Activity because it is used to start screens, show toasts, read resources and
 * reach LocalBroadcastManager. leakersList is not a read-only source: followUnfollow writes the
 * status field of its entries after a successful request.
 */
class MyLeakersAdapter(var context: Activity,var type: String,val leakersList: MutableList<LeakerLeakersModel>) : RecyclerView.Adapter<MyLeakersAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.my_leakers_adapter, null)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // The token is read on every bind and captured by the follow listener below, so a tap
        // sends the token as it was when the row was bound.
        val access_token = SharedPreferenceHelper.getStringFromSharedPrefernce(context,
            Constant.SHARE_LOGIN_DETAILS, Constant.LOGIN_SHARE_USER_ACCESS_TOKEN!!)
        val mUserId=SharedPreferenceHelper.getStringFromSharedPrefernce(context,
            Constant.SHARE_LOGIN_DETAILS, Constant.LOGIN_SHARE_USER_ID!!)

        if(holder.leakerNameTextView != null) {
            holder.leakerNameTextView!!.setText(leakersList[position].name)
        }

        // Only a non-null, non-empty photo string is parsed. A null or "" photo goes to the else
        // branch, which shows a bundled image instead.
        if (leakersList[position].photo != null &&  leakersList[position].photo!!.length > 0) {
            // Any exception in parsing or styling is swallowed, so a bad photo value leaves the
            // avatar as it was rather than crashing the bind.
            try {
                val uri: Uri = Uri.parse(leakersList[position].photo)

                if(holder.leakerSimpleDraweeView != null){
                    holder.leakerSimpleDraweeView!!.setImageURI(uri)
                }

                val roundingColor = context.resources.getColor(android.R.color.white)
                val cornerRadius = 5f
                // setRoundAsCircle(true) makes Fresco draw the image as a circle, so the 5f corner
                // radius does not shape the result. The 2f white border rings the circle.
                val roundingParams = RoundingParams.fromCornersRadius(cornerRadius)
                roundingParams!!.setBorder(roundingColor, 2f)
                roundingParams!!.setRoundAsCircle(true) //Circle

                if(holder.leakerSimpleDraweeView != null) {
                    holder.leakerSimpleDraweeView!!.hierarchy?.setRoundingParams(roundingParams)
                }
            } catch (e: Exception) { }
        }else{
            if(holder.leakerSimpleDraweeView != null) {
                // Builds an android.resource URI from the app's package name and a fixed numeric
                // resource id, so rows without a photo still show an image from the app itself.
                holder.leakerSimpleDraweeView!!.setImageURI(Uri.parse("android.resource://" + context.packageName + "/2131231052"))
            }
            // The same circular rounding and border are applied here, so the fallback image looks
            // like a loaded photo.
            val roundingColor = context.resources.getColor(android.R.color.white)
            val cornerRadius = 5f
            val roundingParams = RoundingParams.fromCornersRadius(cornerRadius)
            roundingParams!!.setBorder(roundingColor, 2f)
            roundingParams!!.setRoundAsCircle(true) //Circle

            if(holder.leakerSimpleDraweeView != null) {
                holder.leakerSimpleDraweeView!!.hierarchy?.setRoundingParams(roundingParams)
            }
        }

        if(holder.leakersLinearLayout != null) {

            // The listener captures position from this bind, so a click reads leakersList at that
            // index as it is at click time.
            holder.leakersLinearLayout!!.setOnClickListener(object : View.OnClickListener{
                override fun onClick(p0: View?) {
                    // The chosen leaker is handed to the next screen through shared preferences
                    // rather than Intent extras. All these writes happen before startActivity, so
                    // the started screen can read them. The id is stored twice, under two
                    // preference groups.
                    SharedPreferenceHelper.addStringInSharedPreference(context,
                        Constant.SHARE_LEAKS_POST_ID, Constant.POST_ID,
                        leakersList[position].id)

                    SharedPreferenceHelper.addStringInSharedPreference(context,
                        Constant.LEAKERS_DETAILS_SHARE, Constant.LEAKER_NAME,leakersList[position].name)

                    SharedPreferenceHelper.addStringInSharedPreference(context,
                        Constant.LEAKERS_DETAILS_SHARE, Constant.LEAKER_PIC,leakersList[position].photo);

                    SharedPreferenceHelper.addStringInSharedPreference(context,
                        Constant.LEAKERS_DETAILS_SHARE, Constant.LEAKER_ID,leakersList[position].id);

                    SharedPreferenceHelper.addStringInSharedPreference(context,
                        Constant.LEAKERS_DETAILS_SHARE, Constant.LEAKER_FOLLOW_STATUS,leakersList[position].status);

                    // The user id is read again at click time and compared with the entry's id to
                    // decide which screen to open.
                    val user_id=SharedPreferenceHelper.getStringFromSharedPrefernce(context,
                        Constant.SHARE_LOGIN_DETAILS, Constant.LOGIN_SHARE_USER_ID!!);

                    // The logged-in user's own entry opens the profile screen
                    if(leakersList[position].id == user_id){
                        context.startActivity(Intent(context,ProfileActivity :: class.java))
                    }else{
                        context.startActivity(Intent(context,LeakersDetailsActivity :: class.java))
                    }
                }
            })
        }

        // Only the exact string "true" counts as following; any other value, null included, shows
        // the Follow card. The row has two separate controls, followCardView holding
        // followUnfollowTextView and fbLinearLayoutTwo holding followUnfollowTextViewTwo, and
        // exactly one of them is made visible here.
        if(leakersList[position].status == "true") {
            holder.followUnfollowTextViewTwo?.text = "Following"
            holder.fbLinearLayoutTwo?.visibility = View.VISIBLE
            holder.followCardView?.visibility = View.GONE
        }else{
            holder.followUnfollowTextView?.text = "Follow"
            holder.followCardView?.visibility = View.VISIBLE
            holder.fbLinearLayoutTwo?.visibility = View.GONE
        }

        if(holder.followFollowingLinearLayout != null){

            holder.followFollowingLinearLayout!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {

                    // The request asks for the opposite of the current state: "true" sends "false"
                    // (unfollow), and any other status sends "true".
                    if(leakersList[position].status == "true") {
                        // followUnfollowTextView is force-unwrapped because followUnfollow takes
                        // it as non-null. The other views are passed as nullable and checked
                        // there.
                        followUnfollow(access_token, leakersList[position].id, "false", position,
                            holder.followUnfollowTextView!!,holder.fbLinearLayoutTwo,holder.followCardView,
                            holder.followUnfollowTextViewTwo)

                    }else{
                        followUnfollow(access_token,leakersList[position].id, "true", position,
                            holder.followUnfollowTextView!!,holder.fbLinearLayoutTwo,holder.followCardView,
                            holder.followUnfollowTextViewTwo)
                    }
                }
            })
        }
    }


    override fun getItemCount(): Int {
        return leakersList.size
    }


    /**
     * Runs asynchronously. The passed views are the row's views at click time, and position is
     * used to index leakersList when the response arrives, not when the call is made.
     */
    fun followUnfollow(accessToken:String?, followeeId:String?, followStatus:String?,position: Int,
                     followUnfollowTextView:TextView, fbLinearLayoutTwo: LinearLayout?,
                     followCardView: CardView?,followUnfollowTextViewTwo: TextView?) {
        // The request carries the token, the id of the leaker to follow or unfollow, and the
        // wanted state as the string "true" or "false".
        val call = RetrofitUtil.retrofit(Constant.BASE_URL).FollowUnfollow(accessToken, followeeId, followStatus)

        // On Android, Retrofit delivers these callbacks on the main thread, which the view and
        // toast updates below rely on.
        call.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {

                // A non-2xx response falls through with no state change and no message.
                if (response.isSuccessful) {
                    try {
                        // The body can be read only once. A null body throws here, and the catch
                        // blocks below swallow it.
                        val presponse: String = response.body()?.string()!!
                        Log.e("Response", presponse)
                        var jObj: JSONObject? = null
                        try {
                            jObj = JSONObject(presponse)
                            // optString returns "" when "status" is missing, so neither the
                            // success branch nor the fail branch runs.
                            var json_status = jObj.optString("status")


                            if (json_status == "success") {
                                // The list is updated only after success, so the next tap sends
                                // the opposite of this confirmed state. For example, "false"
                                // becomes "true", and the next tap sends "false".
                                leakersList[position].status =  followStatus!!

                                if(followStatus == "true") {

                                    if(followUnfollowTextViewTwo != null){
                                        followUnfollowTextViewTwo.text = "Following"
                                    }

                                    if(fbLinearLayoutTwo != null) {
                                        fbLinearLayoutTwo!!.visibility = View.VISIBLE
                                    }

                                    if(followCardView != null) {
                                        followCardView!!.visibility = View.GONE
                                    }
                                }else{
                                    followUnfollowTextView.text = "Follow"

                                    if(followCardView != null) {
                                        followCardView.visibility = View.VISIBLE
                                    }

                                    if(fbLinearLayoutTwo != null) {
                                        fbLinearLayoutTwo!!.visibility = View.GONE
                                    }
                                }

                                // Other screens can refresh by registering through
                                // LocalBroadcastManager for the action "update-follow-following".
                                // The extra carries the same string as its value.
                                var followingIntent = Intent("update-follow-following")
                                followingIntent.action = "update-follow-following"
                                followingIntent.putExtra("update-follow-following",
                                    "update-follow-following")

                                LocalBroadcastManager.getInstance(context).sendBroadcast(followingIntent)


                            } else if(json_status == "fail"){
                                try {
                                    // Each object in "errors" has its "msg" shown as a long toast,
                                    // one per entry. A missing array gives null, which throws on
                                    // length() and is caught below.
                                    val errors = jObj.optJSONArray("errors")
                                    var i = 0
                                    val len = errors.length()
                                    while (i < len) {
                                        val message = errors.optJSONObject(i)
                                        val strMessage = message.optString("msg")
                                        Toast.makeText(context, strMessage, Toast.LENGTH_LONG).show()
                                        i++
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

                    } catch (e: NullPointerException) {
                        e.printStackTrace()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

            // On a network or conversion failure, the list and the views stay unchanged, and
            // RetrofitError turns the throwable into a short toast. Any error while showing it is
            // ignored.
            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                t.printStackTrace()
                try {

                    var msgError = RetrofitError.showErrorMessage(t)
                    Toast.makeText(context, msgError, Toast.LENGTH_SHORT).show()

                } catch (e: Exception) {
                }
            }
        })
    }

    /**
     * Each findViewById result is cast with a non-null as, so inflating a layout that lacks any of
     * these ids throws here. The fields are still declared nullable, so the bind code checks them
     * before use.
     */
    class ViewHolder(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView) {

        var leakerSimpleDraweeView: SimpleDraweeView?  = itemView.findViewById<View>(R.id.leakerSimpleDraweeView) as SimpleDraweeView
        var leakerNameTextView: TextView? = itemView.findViewById<View>(R.id.leakerNameTextView) as TextView
        var blockFlagNameTextView: TextView? = itemView.findViewById<View>(R.id.blockFlagNameTextView) as TextView
        var locationTextView: TextView?  = itemView.findViewById<View>(R.id.locationTextView) as TextView
        var noOfLeaksTextView: TextView?  = itemView.findViewById<View>(R.id.noOfLeaksTextView) as TextView
        var followUnfollowTextView : TextView?  = itemView.findViewById<View>(R.id.followUnfollowTextView) as TextView
        var leakersLinearLayout: LinearLayout?  = itemView.findViewById<View>(R.id.leakersLinearLayout) as LinearLayout
        var followUnfollowTextViewTwo: TextView?  = itemView.findViewById<View>(R.id.followUnfollowTextViewTwo) as TextView
        var leaksDistanceTextView: TextView?  = itemView.findViewById<View>(R.id.leaksDistanceTextView) as TextView
        var fbLinearLayoutTwo: LinearLayout?  = itemView.findViewById<View>(R.id.fbLinearLayoutTwo) as LinearLayout
        var followFollowingLinearLayout: LinearLayout?  = itemView.findViewById<View>(R.id.followFollowingLinearLayout) as LinearLayout
        var followCardView: CardView?  = itemView.findViewById<View>(R.id.followCardView) as CardView

    }
}
