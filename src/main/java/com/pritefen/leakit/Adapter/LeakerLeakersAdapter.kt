/*
 * Binds a list of leaker records into recycler rows that show an avatar, a name and a follow
 * control, and sends taps to a profile screen or a details screen. onBindViewHolder reads the
 * access token and login id from shared preferences and picks which follow widget to show from
 * each record's status string and the adapter's type. Tapping a row first stores that record's
 * fields in shared preferences and then starts the next activity, which can read them from there.
 * Tapping the follow area calls followUnfollow. It sends the opposite status to the server, and
 * only on a "success" reply does it store the new status in the list, swap the widgets and send a
 * local "update-follow-following" broadcast.
 */
package com.pritefen.leakit.Adapter

import android.app.Activity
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

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The list is held as given, and after a successful follow request its entries' status fields are
 * changed in place. type decides whether the follow area can appear at all.
 */
class LeakerLeakersAdapter(var context: Activity,var type:String,val leakersList: List<LeakerLeakersModel>) : RecyclerView.Adapter<LeakerLeakersAdapter.ViewHolder>()
{

    /**
     * Looks up every row view once per holder; each cast throws if the inflated layout lacks that
     * id or has a different widget type there.
     */
    class ViewHolder(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView)
    {
        var leakerSimpleDraweeView: SimpleDraweeView? = null
        var leakerNameTextView: TextView? = null
        var blockFlagNameTextView: TextView? = null
        var locationTextView: TextView? = null
        var noOfLeaksTextView: TextView? = null
        var followUnfollowTextView: TextView? = null
        var leakersLinearLayout: LinearLayout? = null
        var followUnfollowTextViewTwo: TextView? = null
        var leaksDistanceTextView: TextView? = null
        var fbLinearLayoutTwo: LinearLayout? = null
        var followFollowingLinearLayout: LinearLayout? = null
        var followCardView:CardView?=null

        init
        {
            leakerSimpleDraweeView = itemLayoutView.findViewById<View>(R.id.leakerSimpleDraweeView) as SimpleDraweeView
            leakerNameTextView = itemLayoutView.findViewById<View>(R.id.leakerNameTextView) as TextView
            blockFlagNameTextView = itemLayoutView.findViewById<View>(R.id.blockFlagNameTextView) as TextView
            locationTextView = itemLayoutView.findViewById<View>(R.id.locationTextView) as TextView
            noOfLeaksTextView = itemLayoutView.findViewById<View>(R.id.noOfLeaksTextView) as TextView
            followUnfollowTextView =itemLayoutView.findViewById<View>(R.id.followUnfollowTextView) as TextView
            leakersLinearLayout = itemLayoutView.findViewById<View>(R.id.leakersLinearLayout) as LinearLayout
            followUnfollowTextViewTwo = itemLayoutView.findViewById<View>(R.id.followUnfollowTextViewTwo) as TextView
            leaksDistanceTextView =itemLayoutView.findViewById<View>(R.id.leaksDistanceTextView) as TextView
            fbLinearLayoutTwo =itemLayoutView.findViewById<View>(R.id.fbLinearLayoutTwo) as LinearLayout
            followFollowingLinearLayout =itemLayoutView.findViewById<View>(R.id.followFollowingLinearLayout) as LinearLayout
            followCardView =itemLayoutView.findViewById<View>(R.id.followCardView) as CardView

        }

    }

    // Return the size arraylist
    override fun getItemCount(): Int
    {
        return leakersList.size
    }

    // Inflate the layout when viewholder created
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LeakerLeakersAdapter.ViewHolder
    {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.leaker_leakrs_adapter, null)
        return LeakerLeakersAdapter.ViewHolder(view)
    }

    // Set the view to the viewholder
    override fun onBindViewHolder(viewHolder: LeakerLeakersAdapter.ViewHolder, position: Int)
    {
        // Read on every bind: the token is handed to followUnfollow, and loginId is compared with
        // the row's id so the user's own row gets no follow control.
        var accessToken=  SharedPreferenceHelper.getStringFromSharedPrefernce(context,Constant.SHARE_LOGIN_DETAILS,Constant.LOGIN_SHARE_USER_ACCESS_TOKEN!!)

        var loginId= SharedPreferenceHelper.getStringFromSharedPrefernce(context, Constant.SHARE_LOGIN_DETAILS,Constant.LOGIN_SHARE_USER_ID!!)

        viewHolder.leakerNameTextView?.text=leakersList[position].name

        // A non-empty photo string is loaded as a URI; any exception while loading or styling it
        // is swallowed, so the row simply keeps its previous image.
        if((leakersList[position].photo!=null)&&(leakersList[position].photo.toString().length>0))
        {
            try {
                val imageUri = Uri.parse(leakersList[position].photo)
                viewHolder.leakerSimpleDraweeView?.setImageURI(imageUri)

                val color = context.resources.getColor(android.R.color.white)
                // With roundAsCircle set, the avatar is drawn as a circle with a 2-pixel white
                // border, the same styling as the placeholder branch.
                val roundingParams = RoundingParams.fromCornersRadius(5f)
                roundingParams.setBorder(color, 2.0f)
                roundingParams.roundAsCircle = true
                 viewHolder.leakerSimpleDraweeView?.hierarchy?.roundingParams = roundingParams

            }
            catch (e:Exception)
            {

            }
        }
        else
        {
            // Builds an android.resource URI from the package name and the drawable id so the
            // image view loads the bundled placeholder through the same setImageURI path.
            val imageUri = Uri.parse("android.resource://" + context.packageName + "/" + R.drawable.noimagefound)
            viewHolder.leakerSimpleDraweeView?.setImageURI(imageUri)

            val color = context.resources.getColor(android.R.color.white)
            val roundingParams = RoundingParams.fromCornersRadius(5f)
            roundingParams.setBorder(color, 2.0f)
            roundingParams.roundAsCircle = true
            viewHolder.leakerSimpleDraweeView?.hierarchy?.roundingParams = roundingParams
        }

        // Matches ignoring case. INVISIBLE, unlike GONE, keeps the follow area's space, so these
        // rows keep the same layout width.
        if(type.equals("MyLeakersFragment",true))
        {
            viewHolder.followFollowingLinearLayout?.visibility=View.INVISIBLE
        }
        else
        {
            viewHolder.followFollowingLinearLayout?.visibility=View.VISIBLE

            if(!(loginId.equals(leakersList[position].id)))
            {
                // Compared case-sensitively, so only the exact string "true" counts as following;
                // "True" or an empty status shows the Follow button.
                if(leakersList[position].status.equals("true",false))
                {
                    // Exactly one of the two widgets is visible: the "Following" text lives in
                    // fbLinearLayoutTwo, the "Follow" text in followCardView.
                    viewHolder.followUnfollowTextViewTwo?.text="Following"
                    viewHolder.fbLinearLayoutTwo?.visibility=View.VISIBLE
                    viewHolder.followCardView?.visibility=View.GONE
                }
                else
                {
                    viewHolder.followUnfollowTextView?.text="Follow"
                    viewHolder.followCardView?.visibility=View.VISIBLE
                    viewHolder.fbLinearLayoutTwo?.visibility=View.GONE
                }
            }
            else
            {
                // The signed-in user's own row hides the follow area, so it cannot follow itself.
                viewHolder.followFollowingLinearLayout?.visibility=View.INVISIBLE
            }
        }

        viewHolder.leakersLinearLayout?.setOnClickListener(object :View.OnClickListener
        {
            override fun onClick(p0: View?)
            {
                // All values are written before startActivity so the next screen finds them; the
                // leaker id is stored both as a post id and as the leaker id.
                SharedPreferenceHelper.addStringInSharedPreference(context, Constant.SHARE_LEAKS_POST_ID, Constant.POST_ID,leakersList[position].id)

                SharedPreferenceHelper.addStringInSharedPreference(context, Constant.LEAKERS_DETAILS_SHARE, Constant.LEAKER_NAME,leakersList[position].name)
                SharedPreferenceHelper.addStringInSharedPreference(context, Constant.LEAKERS_DETAILS_SHARE, Constant.LEAKER_PIC,leakersList[position].photo)
                SharedPreferenceHelper.addStringInSharedPreference(context, Constant.LEAKERS_DETAILS_SHARE, Constant.LEAKER_ID,leakersList[position].id)
                SharedPreferenceHelper.addStringInSharedPreference(context, Constant.LEAKERS_DETAILS_SHARE, Constant.LEAKER_FOLLOW_STATUS,leakersList[position].status)


                // Re-read at click time, so the choice of screen uses the login id stored at that
                // moment rather than the one read at bind.
                var loginId= SharedPreferenceHelper.getStringFromSharedPrefernce(context, Constant.SHARE_LOGIN_DETAILS,Constant.LOGIN_SHARE_USER_ID!!)

                if(leakersList[position].id.equals(loginId))
                {
                    context.startActivity(Intent(context,ProfileActivity::class.java))
                }
                else   context.startActivity(Intent(context,LeakersDetailsActivity::class.java))
            }

        })


        viewHolder.followFollowingLinearLayout?.setOnClickListener(object :View.OnClickListener
        {
            override fun onClick(p0: View?) {

                // Sends the opposite of the current status: "true" becomes "false", and any other
                // value becomes "true".
                if(leakersList[position].status.equals("true",false))
                {
                    followUnfollow(accessToken,leakersList[position].id,"false",position,viewHolder.followUnfollowTextView!!,viewHolder.fbLinearLayoutTwo,viewHolder.followCardView,viewHolder.followUnfollowTextViewTwo)
                }
                else  followUnfollow(accessToken,leakersList[position].id,"true",position,viewHolder.followUnfollowTextView!!,viewHolder.fbLinearLayoutTwo,viewHolder.followCardView,viewHolder.followUnfollowTextViewTwo)

            }

        })

    }

    /**
     * Runs asynchronously; the passed views are the holder's views at click time, and nothing on
     * screen or in the list changes until the server answers.
     */
    fun followUnfollow(accessToken:String?,followeeId:String?,followStatus:String?,position: Int,followUnfollowTextView:TextView,fbLinearLayoutTwo: LinearLayout?,followCardView: CardView?,followUnfollowTextViewTwo:TextView?)
    {
        // Retrofit's enqueue on Android delivers the callback on the main thread by default, which
        // the view and Toast calls below depend on.
        RetrofitUtil.retrofit(Constant.BASE_URL).FollowUnfollow(accessToken,followeeId,followStatus).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>)
            {
                // A non-2xx reply falls through here with no change to the list or the row.
                if (response.isSuccessful)
                {
                    try
                    {

                        // The body can be read only once, so it is kept as a string; a null body
                        // throws and lands in the catch blocks below.
                        val responseString = response.body()!!.string()
                        Log.e("Response", responseString)
                        val jsonObject = JSONObject(responseString)

                        // Only the exact value "success" counts; any other status leaves the row
                        // as it was.
                        var status = jsonObject.optString("status").equals("success")

                        if (status)
                        {
                            // Stored before the check below, so both this redraw and the next
                            // click or bind see the new value; e.g. sending "false" shows the
                            // Follow button.
                            leakersList[position].status=followStatus!!

                            if(leakersList[position].status.equals("true",false))
                            {
                                followUnfollowTextViewTwo?.text="Following"
                                fbLinearLayoutTwo?.visibility=View.VISIBLE
                                followCardView?.visibility=View.GONE
                            }
                            else
                            {
                                followUnfollowTextView?.text="Follow"
                                followCardView?.visibility=View.VISIBLE
                                fbLinearLayoutTwo?.visibility=View.GONE
                            }


                            // Receivers registered with LocalBroadcastManager for this action are
                            // told about the change within the app process; the extra carries the
                            // same string.
                            var intent = Intent("update-follow-following")
                            intent.action="update-follow-following"
                            intent.putExtra("update-follow-following","update-follow-following")
                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent)

                        }

                        else if (jsonObject.optString("status").equals("fail"))
                        {

                            try
                            {
                                // Each entry's "msg" is shown as its own long toast, so three
                                // errors give three toasts in turn. If "errors" is absent,
                                // assigning null to this non-null type throws and the generic
                                // catch below handles it.
                                val jsonArray: JSONArray = jsonObject.optJSONArray("errors")
                                for (i in 0 until jsonArray.length())
                                {
                                    val jsonObjectZero = jsonArray.optJSONObject(i)
                                    val msg = jsonObjectZero.optString("msg")
                                    Toast.makeText(context,msg, Toast.LENGTH_LONG).show()
                                }
                            } catch (e: JSONException)
                            {
                                e.printStackTrace()
                            }
                            catch (e: Exception)
                            {
                                e.printStackTrace()
                            }

                        }
                    } catch (e: JSONException)
                    {
                        e.printStackTrace()
                    }
                    catch (e:Exception)
                    {
                        e.printStackTrace()
                    }
                }
            }

            // Called for network errors or when no response could be produced; the value from
            // RetrofitError.showErrorMessage is shown as a short toast, and anything thrown while
            // doing so is ignored.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                t.printStackTrace()
                try {

                    val error = RetrofitError.showErrorMessage(t)
                    Toast.makeText(context,error.toString(),Toast.LENGTH_SHORT).show()

                } catch (e: Exception) {

                }

            }

        })
    }

}
