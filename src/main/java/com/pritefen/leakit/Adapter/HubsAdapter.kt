/*
 * Shows a list of LeaksModel items in a RecyclerView row layout, binding text fields, a category
 * image through Glide and a post image through a Fresco drawee. onBindViewHolder picks which of
 * the like, anchor, edit and delete buttons appear from the type string and each item's ownLeak
 * flag. Its click handlers either write the chosen item into shared preferences and start another
 * activity, or go through dialogs to Retrofit calls. Each callback parses a JSON body with a
 * "status" field: on "success" the like and anchor calls change the matching model and call
 * notifyDataSetChanged so rows rebind, and on "fail" the server's error messages are shown as
 * toasts. The access token is read from shared preferences on every bind into a field that the
 * click handlers read later.
 */
package com.pritefen.leakit.Adapter

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.facebook.drawee.view.SimpleDraweeView
import com.pritefen.leakit.Activity.EditLeakActivity
import com.pritefen.leakit.Activity.HubDetailsActivity
import com.pritefen.leakit.Constants.Constant
import com.pritefen.leakit.Helper.RetrofitError
import com.pritefen.leakit.Helper.RetrofitUtil
import com.pritefen.leakit.Helper.SharedPreferenceHelper
import com.pritefen.leakit.Model.LeaksModel
import com.pritefen.leakit.Model.PostDetailsModel
import com.pritefen.leakit.R

import de.hdodenhof.circleimageview.CircleImageView

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * context must be an Activity because alertDialogBoxMessage uses its layoutInflater and
 * anchorsAlertDialogBox checks isFinishing. The type string is compared ignoring case, and
 * "LeaksActivity" gives every row edit and delete buttons instead of like and anchor.
 */
class HubsAdapter(
    var context: Activity, val leaksList: List<LeaksModel>, val type: String,
    val btnlistener: BtnClickListener) : RecyclerView.Adapter<HubsAdapter.ViewHolder>() {

    /**
     * Overwritten at the start of each onBindViewHolder, so it holds the value stored at the most
     * recent bind of any row. The click handlers read this field when tapped, not the value from
     * when their own row was bound.
     */
    private var accessToken: String? = null


    /**
     * deleteLeak calls this with the deleted row's position after the server reports success. The
     * adapter does not remove the item from leaksList itself.
     */
    interface BtnClickListener {
        fun onBtnClick(position: Int)
    }



    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        // With a null parent the root layout params declared in hubs_adapter are not applied, so
        // RecyclerView gives the row its default params.
        var v = LayoutInflater.from(parent.context).inflate(R.layout.hubs_adapter, null)
        // This writes to the companion field, which every HubsAdapter instance shares. deleteLeak
        // reports to this adapter's own btnlistener instead.
        mClickListener = btnlistener
        return ViewHolder(v)

    }



    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {


        // The !! throws NullPointerException if the key constant is null.
        accessToken = SharedPreferenceHelper.getStringFromSharedPrefernce(context, Constant.SHARE_LOGIN_DETAILS, Constant.LOGIN_SHARE_USER_ACCESS_TOKEN!!)

        // Fields map to views by position, not by name: the title view shows anchorsId and the
        // date view shows categoryName.
        viewHolder.leakTitleTextView?.text = leaksList[position].anchorsId
        viewHolder.leakDescTextView?.text =  leaksList[position].details
        viewHolder.leakDateTextView?.text =  leaksList[position].categoryName
        viewHolder.leakersNameTextView?.text = leaksList[position].leakersName
        // Glide shows ic_leakit until categoryImg loads. The !! holds because the holder's init
        // casts each lookup to a non-null type.
        var glide = Glide.with(context).load(leaksList[position].categoryImg).placeholder(R.drawable.ic_leakit)
        glide.into(viewHolder.categoryCircleImageView!!)




        //Adding post image into post_image relative layout
        val post_image_logo = leaksList[position].postImage
        // Every branch leaves the post image area visible. A non-empty postImage is parsed as a
        // URI, while null or empty falls back to the bundled hubs_marker drawable.
        if (post_image_logo!=null) {
            if (post_image_logo.isNotEmpty()) {
                viewHolder.postImageRelativeLayout?.visibility = View.VISIBLE
                // An exception from parsing or setting the URI is swallowed, so the rest of the
                // row still binds.
                try {
                    var uri: Uri = Uri.parse(post_image_logo)
                    viewHolder.hubSimpleDraweeView?.setImageURI(uri)
                } catch (exp: java.lang.Exception) {

                }
            } else {
                viewHolder.hubSimpleDraweeView?.setImageURI(Uri.parse("android.resource://" + context.packageName + "/" + R.drawable.hubs_marker))
                viewHolder.postImageRelativeLayout?.visibility = View.VISIBLE
            }
        }else{
            viewHolder.hubSimpleDraweeView?.setImageURI(Uri.parse("android.resource://" + context.packageName + "/" + R.drawable.hubs_marker))
            viewHolder.postImageRelativeLayout?.visibility = View.VISIBLE
        }

        // Tapping the row writes id, anchorsId, postImage, categoryName and likeStatus into the
        // hub-details preference file under the HUB_* keys, and ownLeak under HUB_ROLE in the
        // leak-type file. Only then does it start HubDetailsActivity, which gets the item this way
        // rather than through Intent extras.
        viewHolder.leaksLinearLayout?.setOnClickListener{

            //Hub Details
            SharedPreferenceHelper.addStringInSharedPreference(context, Constant.SHARE_HUB_DETAILS_DATA, Constant.HUB_ID, leaksList[position].id)
            SharedPreferenceHelper.addStringInSharedPreference(context, Constant.SHARE_HUB_DETAILS_DATA, Constant.HUB_NAME ,  leaksList[position].anchorsId)
            SharedPreferenceHelper.addStringInSharedPreference(context, Constant.SHARE_HUB_DETAILS_DATA, Constant.HUB_IMAGE ,  leaksList[position].postImage)
            SharedPreferenceHelper.addStringInSharedPreference(context, Constant.SHARE_HUB_DETAILS_DATA, Constant.HUB_LOCATION_NAME ,  leaksList[position].categoryName)
            SharedPreferenceHelper.addStringInSharedPreference(context, Constant.SHARE_HUB_DETAILS_DATA, Constant.HUB_MEMBER_STATUS ,  leaksList[position].likeStatus)

            SharedPreferenceHelper.addStringInSharedPreference(context, Constant.SHARE_LEAK_TYPE, Constant.HUB_ROLE ,  leaksList[position].ownLeak)
            context.startActivity(Intent(context, HubDetailsActivity::class.java))
        }


        // anchorStatus is compared to "false" ignoring case. Any other value, null included, shows
        // the already-anchored message instead of the name prompt.
        viewHolder.anchorsImageView?.setOnClickListener{
            if(leaksList[position].anchorStatus.equals("false", true)){

                anchorsAlertDialogBox(position, viewHolder.anchorsImageView!!)
            }else{

                alertDialogBoxMessage(context.getString(R.string.alreadyAnchoredStr), context.getString(R.string.okayStr), context.getString(R.string.cancelStr))
            }
        }

        viewHolder.editImageView?.setOnClickListener{
            var msg = "Work in progress..."
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
        }


        // Uses the accessToken field as it is at tap time, with the item id and the position
        // captured when this row was bound.
        viewHolder.deleteImageView?.setOnClickListener{
            deleteLeakAlertDialogBox(accessToken, leaksList[position].id, position)
        }

        viewHolder.likeImageView?.setOnClickListener{
            // The request asks for the opposite of the current flag: exactly "false" sends "true",
            // and anything else, such as "true", "False" or null, sends "false". The local flag
            // only flips after the server answers success.
            var status = leaksList[position].likeStatus
            if(status == "false"){

                sendLike(accessToken, leaksList[position].id, "true", position, leaksList, viewHolder.likeImageView!!)
            }else{

                sendLike(accessToken, leaksList[position].id, "false", position, leaksList, viewHolder.likeImageView!!)
            }
        }


        // Later blocks overwrite what this one sets. The edit button's INVISIBLE here is the value
        // that remains for other people's leaks outside LeaksActivity, because the type block
        // below sets edit only for rows it shows it on.
        if (leaksList[position].ownLeak.equals("true", true)) {
            viewHolder.editImageView?.visibility = ImageView.VISIBLE
            viewHolder.likeImageView?.visibility = ImageView.INVISIBLE
        }else{
            viewHolder.editImageView?.visibility = ImageView.INVISIBLE
            viewHolder.likeImageView?.visibility = ImageView.VISIBLE
            viewHolder.anchorsImageView?.visibility = ImageView.VISIBLE
        }

        // A liked item shows ic_unlike, as the action that undoes the like, and any other item
        // shows ic_likes_blue. The list-based sendLike uses the same mapping, so a rebind after
        // its notifyDataSetChanged shows the same icon it set.
        if (leaksList[position].likeStatus.equals("true", true)) {
            viewHolder.likeImageView?.setImageResource(R.drawable.ic_unlike)
        }else{
            viewHolder.likeImageView?.setImageResource(R.drawable.ic_likes_blue)
        }


        // For own leaks the visibility set here is replaced by the type block, but the anchor icon
        // resource set for other leaks stays.
        if (leaksList[position].ownLeak.equals("true", true)) {
            viewHolder.anchorsImageView?.visibility = ImageView.INVISIBLE

        }
        else
        {
            viewHolder.anchorsImageView?.setImageResource(R.drawable.ic_anchors_blue_two)
        }


        // This pass runs last and fixes the final state. With type "LeaksActivity": like and
        // anchor are GONE, and edit and delete are VISIBLE. With any other type and ownLeak
        // "true": the same result. With any other type and ownLeak not "true": like and anchor are
        // VISIBLE, delete is GONE and edit stays INVISIBLE from the first pass.
        if(type.equals("LeaksActivity", true)){
            viewHolder.likeImageView?.visibility = ImageView.GONE
            viewHolder.anchorsImageView?.visibility = ImageView.GONE
            viewHolder.editImageView?.visibility = ImageView.VISIBLE
            viewHolder.deleteImageView?.visibility = ImageView.VISIBLE


        } else{
            viewHolder.likeImageView?.visibility = ImageView.VISIBLE
            viewHolder.anchorsImageView?.visibility = ImageView.VISIBLE
            viewHolder.deleteImageView?.visibility = ImageView.GONE


            if(leaksList[position].ownLeak.equals("true", true)){
                viewHolder.likeImageView?.visibility = ImageView.GONE
                viewHolder.anchorsImageView?.visibility = ImageView.GONE
                viewHolder.editImageView?.visibility = ImageView.VISIBLE
                viewHolder.deleteImageView?.visibility = ImageView.VISIBLE
            }

        }

        // Edit taps only act for the types "LeaksActivity" and "LeaksFragment", compared ignoring
        // case. They store the item id under POST_ID in the leaks-post preference file before
        // starting EditLeakActivity, which reads it from there. For other types a tap does
        // nothing.
        viewHolder.editImageView?.setOnClickListener {

            if(type.equals("LeaksActivity", true) || type.equals("LeaksFragment", true)){
                //post Id
                SharedPreferenceHelper.addStringInSharedPreference(context, Constant.SHARE_LEAKS_POST_ID, Constant.POST_ID, leaksList[position].id)

                context.startActivity(Intent(context, EditLeakActivity::class.java))
            }

        }



    }


    /**
     * Looks up every child view once per holder. Each lookup is cast to a non-null type, so a
     * layout missing any of these ids fails when the holder is created rather than during bind.
     * The fields are nullable only in their declared type, which is why bind code uses ?. and !!.
     */
    class ViewHolder(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView) {

        var hubSimpleDraweeView : SimpleDraweeView? = null
        var categoryCircleImageView : CircleImageView? = null
        var leakTitleTextView     : TextView? = null
        var leakersNameTextView : TextView? = null
        var leakDateTextView : TextView? = null
        var leakDescTextView : TextView? = null
        var leaksLinearLayout : LinearLayout? = null
        var postImageRelativeLayout: RelativeLayout? = null
        var anchorsImageView: ImageView? = null
        var editImageView: ImageView? = null
        var likeImageView: ImageView? = null
        var deleteImageView: ImageView? = null

        init {
            hubSimpleDraweeView     = itemLayoutView.findViewById<View>(R.id.hubSimpleDraweeView) as SimpleDraweeView
            categoryCircleImageView = itemLayoutView.findViewById<View>(R.id.categoryCircleImageView) as CircleImageView
            leakTitleTextView  = itemLayoutView.findViewById<View>(R.id.leakTitleTextView) as TextView
            leakersNameTextView = itemLayoutView.findViewById<View>(R.id.leakersNameTextView) as TextView
            leakDateTextView= itemLayoutView.findViewById<View>(R.id.leakDateTextView) as TextView
            leakDescTextView  = itemLayoutView.findViewById<View>(R.id.leakDescTextView) as TextView
            leaksLinearLayout = itemLayoutView.findViewById<View>(R.id.leaksLinearLayout) as LinearLayout
            postImageRelativeLayout = itemLayoutView.findViewById<View>(R.id.postImageRelativeLayout) as RelativeLayout
            anchorsImageView    = itemLayoutView.findViewById<View>(R.id.anchorsImageView) as ImageView
            editImageView    = itemLayoutView.findViewById<View>(R.id.editImageView) as ImageView
            likeImageView    = itemLayoutView.findViewById<View>(R.id.likeImageView) as ImageView
            deleteImageView    = itemLayoutView.findViewById<View>(R.id.deleteImageView) as ImageView
        }

    }


    /**
     * Only the Yes button calls deleteLeak. Both buttons cancel the dialog afterwards, and
     * setCancelable(true) lets back or a tap outside dismiss it without deleting.
     */
    protected fun deleteLeakAlertDialogBox(accessToken: String?, leakId: String?, position: Int){
        val builder = AlertDialog.Builder(context)
        builder.setMessage( context.getString(R.string.deleteLeaksAlertMsgStr))
        builder.setCancelable(true)
        builder.setPositiveButton(
            context.getString(R.string.yesStr),
            DialogInterface.OnClickListener { dialog, id ->
                deleteLeak(accessToken, leakId, position);
                // deleteLeak only queues the request, so the dialog closes right away while the
                // response is still pending.
                dialog.cancel()
            })
        builder.setNegativeButton(context.getString(R.string.noStr), DialogInterface.OnClickListener { dialog, id -> dialog.cancel() })

        val alert11 = builder.create()
        alert11.show()
    }


    /**
     * Queues the delete request, so nothing in the adapter changes until the callback runs. A
     * non-2xx HTTP response is dropped with no message, and a transport failure shows
     * RetrofitError's text as a short toast.
     */
    fun deleteLeak(accessToken: String?, leakId: String?, position: Int){

        var service = RetrofitUtil.retrofit(Constant.BASE_URL)
        service.DeleteLeak(accessToken, leakId).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (response.isSuccessful) {
                    try {
                        // string() reads the whole body at once. A missing body or invalid JSON
                        // throws into the catch blocks below, which only print the stack trace.
                        val responseString =  response.body()!!.string()
                        Log.e("Response", responseString)
                        val object_ = JSONObject(responseString)
                        // optString returns an empty string for a missing key, so a reply without
                        // "status" matches neither branch and the user sees nothing.
                        if (object_.optString("status") == "success"){

                            var msg = context.getString(R.string.leakDeletedSuccessfullyStr)
                            // The listener runs before the dialog shows, with the position
                            // captured when the row was bound.
                            btnlistener.onBtnClick(position)

                            alertDialogBox(msg, context.getString(R.string.okayStr), context.getString(R.string.cancelStr))


                        } else if (object_.optString("status") == "fail") {
                            try {
                                // optJSONArray returns null when "errors" is missing, and then
                                // array.length() throws. The generic catch absorbs it, so no toast
                                // appears.
                                var array = object_.optJSONArray("errors")
                                val size = array.length()
                                for (i in 0 until size) {
                                    var eventData = array.optJSONObject(i)
                                    Toast.makeText(context, eventData!!.optString("msg"), Toast.LENGTH_LONG).show()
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
            // Retrofit calls this for network or conversion errors, not for HTTP error codes. Any
            // exception while building or showing the toast is swallowed.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                t.printStackTrace()
                try {
                    val errorMsg = RetrofitError.showErrorMessage(t)
                    Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show()
                } catch (e: Exception) {

                }
            }
        })
    }



    /**
     * Both buttons only dismiss the dialog, so the two labels are text and nothing else.
     */
    protected fun alertDialogBox(message: String, positiveMsg: String, negativeMsg: String){
        val builder = AlertDialog.Builder(context)
        builder.setMessage( message)
        builder.setCancelable(true)
        builder.setPositiveButton(
            positiveMsg,
            DialogInterface.OnClickListener { dialog, id ->
                dialog.cancel()
            })
        builder.setNegativeButton(negativeMsg, DialogInterface.OnClickListener { dialog, id -> dialog.cancel() })

        val alert11 = builder.create()
        alert11.show()
    }


    /**
     * Shows the message in the custom layout_custom_dialog view instead of setMessage.
     * setCancelable(false) means only a button closes it, and the empty handlers work because
     * AlertDialog dismisses itself after any button click.
     */
    protected fun alertDialogBoxMessage(message: String, positiveMsg: String, negativeMsg: String){

        val alertDialog: AlertDialog
        val inflater = (context).layoutInflater
        val convertView = inflater.inflate(R.layout.layout_custom_dialog, null)
        var messageTextView = convertView.findViewById<View>(R.id.messageTextView) as TextView
        messageTextView.text = message


        val dialogBuilder = AlertDialog.Builder(context)
        dialogBuilder.setView(convertView)
        dialogBuilder.setCancelable(false)
        dialogBuilder.setNegativeButton(negativeMsg) { dialog, which ->

        }
        dialogBuilder.setPositiveButton(positiveMsg) { dialog, which ->

        }

        alertDialog = dialogBuilder.create()
        alertDialog.show()

    }

    /**
     * This overload serves PostDetailsModel lists, and Kotlin chooses it from the argument types;
     * bind calls the LeaksModel one. On success it writes the server's likeCount to likeTextView
     * and to the model at position, flips that model's likeStatus, and sets likeSendTextView to
     * "Unlike" or "Like". With a null list the count text still updates, status reads as null and
     * the text becomes "Like".
     */
    fun sendLike(accessToken: String?, leakId: String?, likeStatus: String?, likeTextView: TextView?,
        position: Int, parentPostFeedArrayList: ArrayList<PostDetailsModel>?, likeSendTextView: TextView){

        var service = RetrofitUtil.retrofit(Constant.BASE_URL)
        service.SendLike(accessToken, leakId, likeStatus).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (response.isSuccessful) {
                    try {
                        val responseString =  response.body()!!.string()
                        Log.e("Response", responseString)
                        val object_ = JSONObject(responseString)
                        if (object_.optString("status") == "success"){

                            var likeCountStatus = object_.optString("likeCount")
                            likeTextView?.text = likeCountStatus
                            parentPostFeedArrayList?.get(position)?.likeCount = likeCountStatus

                            var status = parentPostFeedArrayList?.get(position)?.likeStatus
                            // The toggle comes from the local flag, not from the reply: exactly
                            // "false" becomes "true", and any other value, null included, becomes
                            // "false".
                            if(status == "false"){
                                parentPostFeedArrayList?.get(position)?.likeStatus = "true"
                                likeSendTextView.text = "Unlike"
                            }else{
                                parentPostFeedArrayList?.get(position)?.likeStatus = "false"
                                likeSendTextView.text = "Like"
                            }
                            // notifyDataSetChanged rebinds every visible row of this adapter.
                            notifyDataSetChanged()


                        } else if (object_.optString("status") == "fail") {
                            try {
                                var array = object_.optJSONArray("errors")
                                val size = array.length()
                                for (i in 0 until size) {
                                    var eventData = array.optJSONObject(i)
                                    Toast.makeText(context, eventData!!.optString("msg"), Toast.LENGTH_LONG).show()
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
                } catch (e: Exception) {

                }
            }
        })
    }

    /**
     * Skips the dialog while the activity is finishing, so no window is shown on an activity that
     * is going away. Any exception while building or showing the dialog is swallowed.
     */
    fun anchorsAlertDialogBox( position: Int, anchorsImageView: ImageView ){
        if (!(context.isFinishing())) {
            try {

                val alert = AlertDialog.Builder(context)
                alert.setMessage(context.getString(R.string.enterAnchorNameStr))

                // Set an EditText view to get user input
                val input = EditText(context)
                input.layoutParams =  LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
                alert.setView(input)

                alert.setPositiveButton(context.getString(R.string.createStr)) { _, _ ->
                    val anchorsName: String = input.text.trim().toString()
                    if(anchorsName.length>0){
                        // accessToken and the item id are read when Create is pressed, using the
                        // position captured when the dialog was opened.
                        createAnchors(accessToken, leaksList[position].id, anchorsName, position, anchorsImageView)
                    }

                }

                alert.setNegativeButton(context.getString(R.string.notnowStr)) { dialog, _ ->
                    dialog.cancel()
                }

                alert.show()
            } catch (ex: Exception) {

            }
        }
    }



    /**
     * On "success" it toasts each "msg" in the reply's "message" array, then sets the item's
     * anchorStatus to "true" so later taps show the already-anchored dialog, hides the tapped icon
     * and rebinds all rows. The toasts run before the state change, so if "message" is missing,
     * length() throws inside the try and the item stays unanchored locally.
     */
    fun createAnchors(accessToken: String?, leakId: String?, anchorsName: String, position: Int, anchorsImageView: ImageView){

        var service = RetrofitUtil.retrofit(Constant.BASE_URL)
        service.CreateAnchors(accessToken, leakId, anchorsName).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (response.isSuccessful) {
                    try {
                        val responseString =  response.body()!!.string()
                        Log.e("Response", responseString)
                        val object_ = JSONObject(responseString)
                        if (object_.optString("status") == "success"){

                            var array = object_.optJSONArray("message")
                            val size = array.length()
                            for (i in 0 until size) {
                                var eventData = array.optJSONObject(i)
                                Toast.makeText(context, eventData!!.optString("msg"), Toast.LENGTH_LONG).show()
                            }

                            leaksList[position].anchorStatus = "true"
                            anchorsImageView.visibility = ImageView.INVISIBLE
                            notifyDataSetChanged()


                        } else if (object_.optString("status") == "fail") {
                            try {
                                var array = object_.optJSONArray("errors")
                                val size = array.length()
                                for (i in 0 until size) {
                                    var eventData = array.optJSONObject(i)
                                    Toast.makeText(context, eventData!!.optString("msg"), Toast.LENGTH_LONG).show()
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
                } catch (e: Exception) {

                }
            }
        })
    }




    /**
     * Counts the list as given. The adapter never adds or removes items itself, so removals made
     * by the delete listener's receiver appear only after that code notifies the adapter.
     */
    override fun getItemCount(): Int {
        return leaksList.size
    }


    companion object {

        /**
         * There is one listener for the whole process, not one per adapter. It stays null until
         * some adapter has created a view holder. deleteLeak does not read it.
         */
        var mClickListener: BtnClickListener?= null
    }


    /**
     * The list parameter shadows the adapter's field, and bind passes that same field. On success
     * it flips leaksList[position].likeStatus from the local value, exactly "false" to "true" and
     * anything else to "false", and swaps the icon to match. On "fail" each error is toasted and
     * the flag stays as it was.
     */
    fun sendLike(accessToken: String?, leakId: String?, likeStatus: String?, position: Int,
                 leaksList: List<LeaksModel>, likeImageView: ImageView ){

        var service = RetrofitUtil.retrofit(Constant.BASE_URL)
        service.SendLike(accessToken, leakId, likeStatus).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (response.isSuccessful) {
                    try {
                        val responseString =  response.body()!!.string()
                        Log.e("Response", responseString)
                        val object_ = JSONObject(responseString)
                        if (object_.optString("status") == "success"){

                            var status = leaksList[position].likeStatus
                            if(status == "false"){
                                leaksList[position].likeStatus = "true"
                                likeImageView.setImageResource(R.drawable.ic_unlike)
                            }else{
                                leaksList[position].likeStatus = "false"
                                likeImageView.setImageResource(R.drawable.ic_likes_blue)
                            }
                            // The rebind picks the icon from the new flag with bind's own "true"
                            // check, which agrees with the icon set just above.
                            notifyDataSetChanged()


                        } else if (object_.optString("status") == "fail") {
                            try {
                                var array = object_.optJSONArray("errors")
                                val size = array.length()
                                for (i in 0 until size) {
                                    var eventData = array.optJSONObject(i)
                                    Toast.makeText(context, eventData!!.optString("msg"), Toast.LENGTH_LONG).show()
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
                } catch (e: Exception) {

                }
            }
        })
    }



}
