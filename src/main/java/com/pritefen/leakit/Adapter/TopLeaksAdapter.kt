/*
 * Binds a list of LeaksModel rows into RecyclerView cards and lets the user like, anchor,
 * unanchor, delete an anchor, edit or open a leak from each card. onBindViewHolder picks a post
 * image, a thumbnail or a text fallback for the card. It then chooses which action icons to show
 * from activityName and from whether the leak belongs to the logged-in user, and wires click
 * listeners that open dialogs. The dialogs lead to Retrofit requests whose callbacks parse a JSON
 * status field, change the shared LeaksModel entries, swap icons and show toasts or dialogs. The
 * access token and user id are re-read from shared preferences on each bind and kept in fields
 * that later clicks pass to those requests.
 */
package com.pritefen.leakit.Adapter

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.facebook.drawee.generic.RoundingParams
import com.facebook.drawee.view.SimpleDraweeView
import com.pritefen.leakit.Activity.EditLeakActivity
import com.pritefen.leakit.Activity.LeaksDetailsActivity
import com.pritefen.leakit.Constants.Constant
import com.pritefen.leakit.Helper.RetrofitError
import com.pritefen.leakit.Helper.RetrofitUtil
import com.pritefen.leakit.Helper.SharedPreferenceHelper
import com.pritefen.leakit.Model.LeaksModel
import com.pritefen.leakit.R

import de.hdodenhof.circleimageview.CircleImageView

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * context is typed as Activity because the code calls isFinishing and layoutInflater on it and
 * builds dialogs from it. activityName is compared against fixed screen names to decide which
 * controls a card shows. btnlistener is called only after an anchor is deleted on the server.
 */
class TopLeaksAdapter(var context: Activity, val leaksList : List<LeaksModel>, val activityName : String, val btnlistener : BtnClickListener) : RecyclerView.Adapter<TopLeaksAdapter.ViewHolder>() {

    /**
     * Refreshed at the start of every bind. Click lambdas read the field when they fire, so a
     * request uses the token stored by the most recent bind of any row, not necessarily this row's
     * bind.
     */
    private var accessToken: String? = null
    /**
     * Compared with each leak's anchorsId, ignoring case, to decide whether a card is the user's
     * own.
     */
    private var userId: String? = null

    /**
     * Shared by every instance of this adapter. It holds the listener of whichever adapter last
     * created a view holder.
     */
    companion object {
        var mClickListener: BtnClickListener? = null
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Inflating with a null root means the root element's layout_ attributes in
        // top_leaks_adapter are not applied to the item view.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.top_leaks_adapter, null)
        // Reassigned on each view holder creation, so it holds the most recently inflating
        // adapter's listener.
        mClickListener = btnlistener
        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {

        // Both lookups run on every bind, so a login change is picked up the next time a row is
        // bound. Constant keys are forced non-null with !!, so a null key throws here.
        accessToken = SharedPreferenceHelper.getStringFromSharedPrefernce(context, Constant.SHARE_LOGIN_DETAILS, Constant.LOGIN_SHARE_USER_ACCESS_TOKEN!!)
        userId = SharedPreferenceHelper.getStringFromSharedPrefernce(context, Constant.SHARE_LOGIN_DETAILS, Constant.LOGIN_SHARE_USER_ID!!)

        // A likeStatus of "true" in any case shows ic_unlike; any other value, including null,
        // shows ic_likes_blue. sendLike's success branch keeps this same icon mapping.
        if (leaksList[position].likeStatus.equals("true", ignoreCase = true)) {

            viewHolder.likeImageView?.setImageResource(R.drawable.ic_unlike)

        } else {

            viewHolder.likeImageView?.setImageResource(R.drawable.ic_likes_blue)
        }

        // On DashboardAnchorsFragment a tap always offers to delete the anchor itself. On other
        // screens the current anchorStatus decides between creating an anchor and removing the
        // leak from its anchor.
        viewHolder.anchorsImageView?.setOnClickListener {

            if (activityName == "DashboardAnchorsFragment") {

                // position and leaksList are captured when the row is bound. The delete dialog
                // leads to unAnchor, which leaves the list to btnlistener.
                deleteAnchorAlertDialogBox(accessToken, leaksList[position].id, leaksList[position].anchorsId, position)

            } else {

                // Only "false" or "true", ignoring case, do anything. Any other anchorStatus
                // value, or null, makes the tap a no-op.
                if (leaksList[position].anchorStatus.equals("false", ignoreCase = true)) {

                    anchorsAlertDialogBox(position, viewHolder.anchorsImageView!!)


                } else if (leaksList[position].anchorStatus.equals("true", ignoreCase = true)) {

                    // The confirmation dialog's positive button calls unAnchorLeaks, which keeps
                    // the row and flips anchorStatus to "false" on success.
                    alertDialogBoxMessage(context.getString(R.string.unanchorAlertMsgStr), context.getString(R.string.yesStr), context.getString(R.string.noStr),
                        accessToken,
                        leaksList[position].id,
                        leaksList[position].anchorsId,
                        position,
                        viewHolder.anchorsImageView,
                        leaksList
                    )
                }
            }
        }


        // Picks one of three layouts. If postImage is non-empty it is shown. If postImage is ""
        // but thumbnailImage is non-empty, the thumbnail is shown. Otherwise, for example when
        // postImage is "" and thumbnailImage is null or "", the title and category text stand in
        // for the image.
        if (leaksList[position].postImage != null && leaksList[position].postImage.length > 0 ) {

            viewHolder.postImageRelativeLayout?.visibility = View.VISIBLE
            // The progress bar is hidden before loading, so no loading state is shown while the
            // image view fetches the URI.
            viewHolder.progressBar?.visibility = View.GONE
            try
            {
                // A null thumbnailImage throws at the !! and lands in the empty catch. The finally
                // block still runs, so postImage is simply not set in that case.
                if(leaksList[position].thumbnailImage!!.isNotEmpty())
                {

                    if(leaksList[position].postImage != null && leaksList[position].postImage.length > 0 ) {

                        var uri : Uri = Uri.parse(leaksList[position].postImage)
                        viewHolder.my_image_view?.setImageURI(uri)
                    }
                }
                else
                {
                    if(leaksList[position].postImage != null && leaksList[position].postImage.length > 0 ) {

                        var uri : Uri = Uri.parse(leaksList[position].postImage)
                        viewHolder.my_image_view?.setImageURI(uri)
                    }
                }
            }
            catch (ex: Exception) {

            }
            finally {

                // Runs whether or not loading threw. It hides the text fallback and the logo view
                // and shows the image view, which undoes the state of a recycled holder that was
                // last bound through the text branch.
                viewHolder.leakTitleTextView?.visibility = View.GONE
                viewHolder.leakCategoryTextView?.visibility = View.GONE
                viewHolder.leaksImageView?.visibility = View.GONE
                viewHolder.my_image_view?.visibility = View.VISIBLE
                viewHolder.postImageRelativeLayout?.visibility = View.VISIBLE
            }



        } else if (leaksList[position].postImage != null && leaksList[position].postImage.length == 0 && leaksList[position].thumbnailImage != null && leaksList[position].thumbnailImage!!.length > 0) {

            // Reached only when postImage is exactly empty and thumbnailImage has at least one
            // character. The thumbnail then fills the same image view that postImage would have
            // used.
            viewHolder.postImageRelativeLayout?.visibility = View.VISIBLE
            viewHolder.progressBar?.visibility = View.GONE

            try
            {

                if( leaksList[position].thumbnailImage != null && leaksList[position].thumbnailImage!!.length > 0) {

                    var uri : Uri = Uri.parse(leaksList[position].thumbnailImage)
                    viewHolder.my_image_view?.setImageURI(uri)
                }
            }
            catch ( ex : Exception)
            {


            }

            finally
            {

                // Same visibility reset as the post image branch, so a recycled card never shows
                // both an image and the text fallback.
                viewHolder.leakTitleTextView?.visibility = View.GONE
                viewHolder.leakCategoryTextView?.visibility = View.GONE
                viewHolder.leaksImageView?.visibility = View.GONE
                viewHolder.my_image_view?.visibility = View.VISIBLE
                viewHolder.postImageRelativeLayout?.visibility = View.VISIBLE
            }


        } else {

            // The app logo is loaded into leaksImageView, but that view is set to GONE a few lines
            // down. The card's image area therefore shows only the title and category text.
            Glide.with(context).load(R.drawable.ic_leakit).placeholder(R.drawable.ic_leakit).into(viewHolder.leaksImageView!!)

            viewHolder.progressBar?.visibility = View.GONE

            viewHolder.leaksImageView?.visibility = View.GONE
            // my_image_view is hidden so an image left over from the holder's previous row does
            // not stay on screen.
            viewHolder.my_image_view?.visibility = View.GONE
            viewHolder.postImageRelativeLayout?.visibility = View.VISIBLE
            viewHolder.leakTitleTextView?.visibility = View.VISIBLE
            viewHolder.leakTitleTextView?.text = leaksList[position].title
            viewHolder.leakCategoryTextView?.text = leaksList[position].categoryName
            viewHolder.leakCategoryTextView?.visibility = View.VISIBLE
        }

        // These fields are set on every bind regardless of the image branch, so the title appears
        // both here and, in the text fallback, inside the image area.
        viewHolder.titleTextView?.text = leaksList[position].title
        // The "Leaker: " prefix is a literal string, not a string resource.
        viewHolder.leakersNameTextView?.text = "Leaker: " + leaksList[position].leakersName
        viewHolder.descTextView?.text = leaksList[position].details
        viewHolder.dateTextView?.text = leaksList[position].dateStr


        viewHolder.editImageView?.setOnClickListener {

            // The post id reaches EditLeakActivity through shared preferences rather than through
            // an intent extra.
            SharedPreferenceHelper.addStringInSharedPreference(context, Constant.SHARE_LEAKS_POST_ID, Constant.POST_ID, leaksList[position].id)

            var intent = Intent(context, EditLeakActivity::class.java)
            context.startActivity(intent)
        }

        viewHolder.leaksLinearLayout?.setOnClickListener {

            // Stores the post id, then a leaker id, in two separate preference files before the
            // details screen opens.
            SharedPreferenceHelper.addStringInSharedPreference(context, Constant.SHARE_LEAKS_POST_ID, Constant.POST_ID, leaksList[position].id)

            // When ownLeak is "true" in any case, the leak's own id is stored under LEAKER_ID.
            // Otherwise its anchorsId is stored there.
            if(leaksList[position].ownLeak.equals("true",true))
            {
                SharedPreferenceHelper.addStringInSharedPreference(context, Constant.LEAKERS_DETAILS_SHARE, Constant.LEAKER_ID, leaksList[position].id)
            }
            else
            {
                SharedPreferenceHelper.addStringInSharedPreference(context, Constant.LEAKERS_DETAILS_SHARE, Constant.LEAKER_ID, leaksList[position].anchorsId)
            }

            var intent =  Intent(context, LeaksDetailsActivity::class.java)
            // The new-task flag is added even though context is an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context?.startActivity(intent)
        }

        viewHolder.likeImageView?.setOnClickListener {

            val leakId = leaksList[position].id
            val likeStatus: String? = leaksList[position].likeStatus

            // Only the exact lowercase "false" sends "true". Any other value, including "False" or
            // null, sends "false". The icon changes only after the server replies.
            if (likeStatus.equals("false")) {

                sendLike(accessToken, leakId, "true", position, leaksList, viewHolder.likeImageView!!)

            } else {

                sendLike(accessToken, leakId, "false", position, leaksList, viewHolder.likeImageView!!)
            }
        }

        // On LeaksActivity, like and anchor are hidden for every card, and editImageView keeps
        // whatever visibility the layout or a recycled holder gave it.
        if (activityName.equals("LeaksActivity", ignoreCase = true)) {

            viewHolder.likeImageView?.visibility = View.GONE
            viewHolder.anchorsImageView?.visibility = View.GONE
        }
        else {

            viewHolder.likeImageView?.visibility = View.VISIBLE
            viewHolder.anchorsImageView?.visibility = View.VISIBLE

            // The user's own leaks can be edited but not liked or anchored
            if (leaksList[position].anchorsId.equals(userId, ignoreCase = true)) {

                viewHolder.likeImageView?.visibility = View.GONE
                viewHolder.anchorsImageView?.visibility = View.GONE
                viewHolder.editImageView?.visibility = View.VISIBLE

            } else {

                viewHolder.likeImageView?.visibility = View.VISIBLE
                viewHolder.anchorsImageView?.visibility = View.VISIBLE
                viewHolder.editImageView?.visibility = View.INVISIBLE
            }

            // In DashboardAnchorsFragment this runs after the ownership test. An anchorStatus of
            // "true" makes the anchor icon visible again, with the unanchor image, even on the
            // user's own leak.
            if (activityName == "DashboardAnchorsFragment") {

                if (leaksList[position].anchorStatus.equals("true", ignoreCase = true)) {

                    viewHolder.anchorsImageView?.visibility = View.VISIBLE
                    viewHolder.anchorsImageView?.setImageResource(R.drawable.ic_unanchor)

                } else {
                    // INVISIBLE rather than GONE keeps the icon's space in the row.
                    viewHolder.anchorsImageView?.visibility = View.INVISIBLE
                }

            } else if (activityName == "DashboardTopLeaksFragment") {

                // DashboardTopLeaksFragment and DashboardTrendingFragment share the same rule.
                // "false" shows the create-anchor icon, and any other value shows the unanchor
                // icon.
                if (leaksList[position].anchorStatus.equals("false", ignoreCase = true)) {

                    viewHolder.anchorsImageView?.setImageResource(R.drawable.ic_anchors_blue_two)
                } else {

                    viewHolder.anchorsImageView?.setImageResource(R.drawable.ic_unanchor)
                }

            } else if (activityName == "DashboardTrendingFragment") {

                if (leaksList[position].anchorStatus.equals("false", ignoreCase = true)) {

                    viewHolder.anchorsImageView?.setImageResource(R.drawable.ic_anchors_blue_two)
                } else {

                    viewHolder.anchorsImageView?.setImageResource(R.drawable.ic_unanchor)
                }
            }

            // The match is a case-insensitive substring test, so a category such as "Medical
            // Records" shows the fixed medical icon instead of categoryImg.
            if (leaksList[position].categoryName != null && leaksList[position].categoryName!!.isNotEmpty() && leaksList[position].categoryName!!.contains("medical", ignoreCase = true)) {

                viewHolder.medicalCircleImageView?.visibility = View.VISIBLE
                viewHolder.catSimpleDraweeView?.visibility = View.GONE

            } else {

                try
                {
                    // A null categoryImg or a failure while styling goes to the empty catch. The
                    // finally block still shows the category view, so the view may display
                    // nothing.
                    var uri : Uri = Uri.parse(leaksList[position].categoryImg)
                    viewHolder.catSimpleDraweeView?.setImageURI(uri)

                    val borderColor =  context.resources.getColor(R.color.colorPrimaryDark)
                    // roundAsCircle is set after the corner radius, so the view is drawn as a
                    // circle with a 3-pixel colorPrimaryDark border.
                    val roundingParams = RoundingParams.fromCornersRadius(5f)
                    roundingParams.setBorder(borderColor, 3.0f)
                    roundingParams.roundAsCircle = true
                    viewHolder.catSimpleDraweeView?.hierarchy?.roundingParams = roundingParams

                }
                catch ( ex : Exception)
                {

                }
                finally
                {
                    viewHolder.medicalCircleImageView?.visibility = View.GONE
                    viewHolder.catSimpleDraweeView?.visibility = View.VISIBLE
                }
            }
        }
    }

    override fun getItemCount(): Int {
        // Counts the list passed to the constructor. The adapter never adds or removes entries
        // itself; unAnchor leaves that to the listener.
        return leaksList.size
    }

    /**
     * Each lookup is cast with as, so a missing id or a wrong view type throws while the holder is
     * being built. After construction every field is non-null despite its nullable type.
     */
    class ViewHolder(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView) {

        var leaksImageView: ImageView? = itemLayoutView.findViewById<View>(R.id.leaksImageView) as ImageView
        var anchorsImageView: ImageView? = itemLayoutView.findViewById<View>(R.id.anchorsImageView) as ImageView
        var editImageView: ImageView? = itemLayoutView.findViewById<View>(R.id.editImageView) as ImageView
        var likeImageView: ImageView? = itemLayoutView.findViewById<View>(R.id.likeImageView) as ImageView

        var parentLinearLayout: LinearLayout? = itemLayoutView.findViewById<View>(R.id.parentLinearLayout) as LinearLayout
        var leaksLinearLayout: LinearLayout? = itemLayoutView.findViewById<View>(R.id.leaksLinearLayout) as LinearLayout
        var postImageRelativeLayout: RelativeLayout? = itemLayoutView.findViewById<View>(R.id.postImageRelativeLayout) as RelativeLayout

        var progressBar: ProgressBar? = itemLayoutView.findViewById<View>(R.id.progressBar) as ProgressBar

        var titleTextView: TextView? = itemLayoutView.findViewById<View>(R.id.titleTextView) as TextView
        var leakersNameTextView: TextView? = itemLayoutView.findViewById<View>(R.id.leakersNameTextView) as TextView
        var descTextView: TextView? = itemLayoutView.findViewById<View>(R.id.descTextView) as TextView
        var dateTextView: TextView? = itemLayoutView.findViewById<View>(R.id.dateTextView) as TextView
        var leakTitleTextView: TextView? = itemLayoutView.findViewById<View>(R.id.leakTitleTextView) as TextView
        var leakCategoryTextView: TextView? = itemLayoutView.findViewById<View>(R.id.leakCategoryTextView) as TextView

        var my_image_view: SimpleDraweeView? = itemLayoutView.findViewById<View>(R.id.my_image_view) as SimpleDraweeView
        var medicalCircleImageView: CircleImageView? = itemLayoutView.findViewById<View>(R.id.medicalCircleImageView) as CircleImageView
        var catSimpleDraweeView: SimpleDraweeView? = itemLayoutView.findViewById<View>(R.id.catSimpleDraweeView) as SimpleDraweeView
    }

    /**
     * Builds a custom-layout confirmation dialog used before removing a leak from its anchor. Only
     * the positive button does any work.
     */
    protected fun alertDialogBoxMessage(message: String, positiveMsg: String, negativeMsg: String, accessToken: String?, id: String?, anchorsId: String, position: Int, anchorsImageView: ImageView?, leaksList: List<LeaksModel>) {

        val alertDialogBuilder: AlertDialog.Builder

        val view = context.layoutInflater.inflate(R.layout.layout_custom_dialog, null)
        val msgTextView = view.findViewById<View>(R.id.messageTextView) as TextView
        msgTextView.text = message

        alertDialogBuilder = AlertDialog.Builder(context)
        alertDialogBuilder.setView(view)

        // Not cancelable, so the user must press one of the two buttons to close the dialog.
        alertDialogBuilder.setCancelable(false)
        alertDialogBuilder.setNegativeButton(negativeMsg) { dialog, id -> }
        // This lambda names its second parameter which, so id here is the leak id argument. The
        // negative lambda's own id parameter shadows it, but that lambda does nothing.
        alertDialogBuilder.setPositiveButton(positiveMsg) { dialog, which -> unAnchorLeaks(accessToken, id, anchorsImageView, position, leaksList) }

        val alert = alertDialogBuilder.create()
        alert.show()
    }


    /**
     * Asks for an anchor name in an EditText dialog and passes it to createAnchors. The icon swap
     * happens only if the server reports success.
     */
    fun anchorsAlertDialogBox(position: Int, anchorsImageView: ImageView) {

        // Skips the dialog when the activity is finishing, where showing a window would fail.
        if (!context.isFinishing) {

            try {

                val builder = AlertDialog.Builder(context)
                builder.setMessage(context.getString(R.string.enterAnchorNameStr))

                val input = EditText(context)
                val lp = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT
                )
                input.layoutParams = lp
                builder.setView(input)

                builder.setPositiveButton(
                    context.getString(R.string.createStr)
                ) { dialog, which ->

                    val anchorsName = input.text.trim().toString()

                    // The text is trimmed first, so a blank or whitespace-only name closes the
                    // dialog without sending a request.
                    if (anchorsName.isNotEmpty()) {

                        // Uses the accessToken field as it stands when Create is pressed.
                        createAnchors(accessToken, leaksList[position].id, anchorsName, position, anchorsImageView)
                    }
                }

                builder.setNegativeButton(
                    context.getString(R.string.notnowStr)
                ) { dialog, which -> dialog.cancel() }

                builder.show()

            } catch (e: Exception) {

            }

        }
    }


    /**
     * Shows a plain message. Both buttons only close the dialog, so the two labels differ in text
     * only.
     */
    protected fun alertDialogBox(message: String, positiveMsg: String, negativeMsg: String) {

        val builder = AlertDialog.Builder(context)
        builder.setMessage(message)
        builder.setCancelable(true)

        builder.setPositiveButton(positiveMsg)
        { dialog, id -> dialog.cancel() }

        builder.setNegativeButton(negativeMsg)
        { dialog, id -> dialog.cancel() }

        builder.create().show()
    }

    /**
     * Confirms deleting an anchor; confirming calls unAnchor and then closes the dialog.
     */
    protected fun deleteAnchorAlertDialogBox(accessToken: String?, leakId: String?, anchorsId: String?, position: Int) {

        val builder = AlertDialog.Builder(context)
        builder.setMessage(context.getString(R.string.deleteAnchorAlertMsgStr))
        builder.setCancelable(true)

        builder.setPositiveButton(context.getString(R.string.yesStr))
        { dialog, id ->
            unAnchor(accessToken, leakId, anchorsId, position)
            // The request is asynchronous, so the dialog closes before the server replies.
            dialog.cancel()
        }

        builder.setNegativeButton(context.getString(R.string.noStr))
        { dialog, id -> dialog.cancel() }

        builder.create().show()
    }

    /**
     * Removes a leak from its anchor on the server. On success it updates the shared model, swaps
     * the icon and rebinds every row.
     */
    fun unAnchorLeaks(accessToken: String?, leakId: String?, anchorsImageView: ImageView?, position: Int, leaksList: List<LeaksModel>) {

        // A Retrofit API is obtained from RetrofitUtil for each request; the adapter keeps no
        // client between calls.
        val api = RetrofitUtil.retrofit(Constant.BASE_URL)
        val call = api.UnAnchorsLeak(accessToken, leakId)

        // Retrofit delivers these callbacks on the Android main thread, so views and toasts are
        // touched directly.
        call.enqueue(object : Callback<ResponseBody> {

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {

                // A non-2xx response falls through without any message to the user.
                if (response.isSuccessful) {

                    try {

                        // The body stream can be read only once, so its text is kept in
                        // responseStr for both logging and parsing.
                        val responseStr = response.body()!!.string()
                        Log.e("Response", responseStr)

                        val jsonObject = JSONObject(responseStr)

                        // Only "success" and "fail" are handled. Any other status, or a missing
                        // one, leaves the screen unchanged.
                        if (jsonObject.optString("status") == "success") {

                            anchorsImageView?.setImageResource(R.drawable.ic_anchors_blue_two)

                            // The model is changed before the message array is read. If "message"
                            // is missing, array.length() throws into the outer catch after the
                            // status is already "false", and notifyDataSetChanged is skipped.
                            leaksList[position].anchorStatus = "false"

                            val array = jsonObject.optJSONArray("message")

                            // Shows one dialog per entry. For example, two entries open two
                            // stacked dialogs.
                            for (i in 0 until array.length()) {

                                val `object` = array.optJSONObject(i)

                                val msg = `object`.optString("msg")

                                alertDialogBox(msg, context.getString(R.string.okayStr), context.getString(R.string.cancelStr))

                            }

                            // Rebinds every row so each card's anchor icon reflects the changed
                            // anchorStatus.
                            notifyDataSetChanged()

                        } else if (jsonObject.optString("status") == "fail") {

                            try {

                                // Each error's msg becomes its own long toast. A missing array
                                // throws and is caught just below.
                                val array = jsonObject.optJSONArray("errors")

                                for (i in 0 until array.length()) {
                                    val `object` = array.optJSONObject(i)
                                    val msg = `object`.optString("msg")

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

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {

                // The message text comes from RetrofitError.showErrorMessage, and any exception
                // while building or showing it is swallowed.
                t.printStackTrace()
                try {

                    val errorMsg = RetrofitError.showErrorMessage(t)
                    Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show()

                } catch (ex: Exception) {

                }

            }
        })
    }

    /**
     * Creates a named anchor for a leak on the server and marks the leak as anchored only after a
     * success response.
     */
    fun createAnchors(accessToken: String?, leakId: String?, anchorsName: String?, position: Int, anchorsImageView: ImageView) {

        val api = RetrofitUtil.retrofit(Constant.BASE_URL)
        val call = api.CreateAnchors(accessToken, leakId, anchorsName)

        call.enqueue(object : Callback<ResponseBody> {

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {

                if (response.isSuccessful) {

                    try {

                        val responseStr = response.body()!!.string()
                        Log.e("Response", responseStr)

                        val jsonObject = JSONObject(responseStr)

                        if (jsonObject.optString("status") == "success") {

                            // The messages are toasted before the model changes. If "message" is
                            // missing, the loop throws into the outer catch and anchorStatus stays
                            // "false".
                            val array = jsonObject.optJSONArray("message")

                            for (i in 0 until array.length()) {

                                val `object` = array.optJSONObject(i)

                                val msg = `object`.optString("msg")

                                Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
                            }

                            // Updating the model lets the following notifyDataSetChanged rebind
                            // the card with the unanchor icon.
                            leaksList[position].anchorStatus = "true"
                            anchorsImageView.setImageResource(R.drawable.ic_unanchor)

                            notifyDataSetChanged()

                        } else if (jsonObject.optString("status") == "fail") {

                            try {

                                val array = jsonObject.optJSONArray("errors")

                                for (i in 0 until array.length()) {

                                    val `object` = array.optJSONObject(i)
                                    val msg = `object`.optString("msg")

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

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                t.printStackTrace()
                try {

                    val errorMsg = RetrofitError.showErrorMessage(t)
                    // toString() is applied to the result before it is shown.
                    Toast.makeText(context, errorMsg.toString(), Toast.LENGTH_SHORT).show()

                } catch (ex: Exception) {

                }

            }

        })
    }

    /**
     * Deletes the anchor on the server. The adapter does not change its list; this adapter's
     * listener gets position to do that.
     */
    fun unAnchor(accessToken: String?, leakId: String?, anchorsId: String?, position: Int) {

        // Unlike unAnchorLeaks, this request also sends anchorsId.
        val api = RetrofitUtil.retrofit(Constant.BASE_URL)
        val call = api.UnAnchors(accessToken, leakId, anchorsId)

        call.enqueue(object : Callback<ResponseBody> {

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {

                if (response.isSuccessful) {

                    try {

                        val responseStr = response.body()!!.string()
                        Log.e("Response", responseStr)

                        val jsonObject = JSONObject(responseStr)

                        if (jsonObject.optString("status") == "success") {

                            // Uses this adapter's own listener.
                            btnlistener.onBtnClick(position)

                            // Shown after the listener returns, so it appears over whatever the
                            // listener changed.
                            alertDialogBox(context.getString(R.string.deleteAnchorSuccessfullyMsgStr), context.getString(R.string.okayStr), context.getString(R.string.cancelStr))

                        } else if (jsonObject.optString("status") == "fail") {

                            try {

                                val array = jsonObject.optJSONArray("errors")

                                for (i in 0 until array.length()) {
                                    val `object` = array.optJSONObject(i)
                                    val msg = `object`.optString("msg")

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

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                t.printStackTrace()
                try {

                    val errorMsg = RetrofitError.showErrorMessage(t)
                    Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show()
                } catch (ex: Exception) {

                }

            }
        })
    }

    /**
     * Sends the requested like state, then flips the local state on success, using the stored
     * value rather than the value that was sent.
     */
    fun sendLike(accessToken: String?, leakId: String?, likeStatus: String?, position: Int, leaksList: List<LeaksModel>, likeImageView: ImageView) {

        val api = RetrofitUtil.retrofit(Constant.BASE_URL)
        val call = api.SendLike(accessToken, leakId, likeStatus)

        call.enqueue(object : Callback<ResponseBody> {

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {

                if (response.isSuccessful) {

                    try {

                        val responseStr = response.body()!!.string()
                        Log.e("Response", responseStr)

                        val jsonObject = JSONObject(responseStr)

                        if (jsonObject.optString("status") == "success") {

                            // Example: a stored "false" becomes "true" with ic_unlike, and any
                            // other stored value becomes "false" with ic_likes_blue. The icon is
                            // set here directly, without notifyDataSetChanged.
                            val likeStatus_: String? = leaksList[position].likeStatus

                            if (likeStatus_.equals("false")) {

                                leaksList[position].likeStatus = "true"
                                likeImageView.setImageResource(R.drawable.ic_unlike)

                            } else {

                                leaksList[position].likeStatus = "false"
                                likeImageView.setImageResource(R.drawable.ic_likes_blue)
                            }

                            // Tell other screens that a leak changed
                            val intent =  Intent("leak-update")
                            // The broadcast goes out only after a success response, using the
                            // local broadcast manager, so it stays inside this app's process.
                            intent.putExtra("update-leak", "update-leak")
                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent)

                        } else if (jsonObject.optString("status") == "fail") {

                            try {

                                val array = jsonObject.optJSONArray("errors")

                                for (i in 0 until array.length()) {
                                    val `object` = array.optJSONObject(i)
                                    val msg = `object`.optString("msg")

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

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                t.printStackTrace()
                try {

                    val errorMsg = RetrofitError.showErrorMessage(t)
                    Toast.makeText(context, errorMsg.toString(), Toast.LENGTH_SHORT).show()

                } catch (ex: Exception) {

                }

            }

        })
    }

    /**
     * Implemented by the screen that owns the list. onBtnClick gets the bound position of a row
     * whose anchor was just deleted on the server.
     */
    interface BtnClickListener {
        fun onBtnClick(position: Int)
    }
}
