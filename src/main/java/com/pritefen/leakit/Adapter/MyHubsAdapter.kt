/*
 * Binds a list of hubs to RecyclerView rows showing name, location, counts and image, and wires
 * each row's taps to other screens or to a delete flow. Opening or editing a hub works by writing
 * the hub's fields into SharedPreferences and then starting an Activity with a plain Intent;
 * editing also finishes the host Activity. Deleting runs a confirm dialog, shows a progress dialog
 * and sends a Retrofit request. Its callback dismisses the dialog, reports the position through
 * the static listener and shows the server's messages. The access token is reread from preferences
 * on every bind and used later by the delete call.
 */
package com.pritefen.leakit.Adapter

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.graphics.Bitmap
import android.preference.PreferenceManager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.pritefen.leakit.Activity.HubDetailsActivity
import com.pritefen.leakit.Constants.Constant
import com.pritefen.leakit.EditHubActivity
import com.pritefen.leakit.Helper.RetrofitError
import com.pritefen.leakit.Helper.RetrofitUtil
import com.pritefen.leakit.Helper.SharedPreferenceHelper
import com.pritefen.leakit.Model.AdminModel
import com.pritefen.leakit.Model.MyHubsModel
import com.pritefen.leakit.R

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The Activity passed as context is used for dialogs, preference access, Glide and starting or
 * finishing screens. hubsList is only read by position here and is never modified by the adapter.
 */
class MyHubsAdapter(var context: Activity, val hubsList: List<MyHubsModel>, val btnlistener: BtnClickListener) : RecyclerView.Adapter<MyHubsAdapter.ViewHolder>() {
    /**
     * Overwritten on every onBindViewHolder, so a delete uses whatever token the most recent bind
     * read.
     */
    private var accessToken: String? = null
    /**
     * Created lazily by showProgressDialog and then reused for every later delete.
     */
    private var mProgressDialog: ProgressDialog? = null

    /**
     * The companion field is shared by every instance of this adapter. It is reassigned to this
     * adapter's btnlistener whenever a view holder is created, so deleteHub notifies whichever
     * listener was stored last.
     */
    companion object {
        var mClickListener: BtnClickListener? = null
    }

    /**
     * Receives the adapter position of a hub whose delete request came back with status "success".
     */
    interface BtnClickListener {
        fun onBtnClick(position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHubsAdapter.ViewHolder {

        val itemLayoutView = LayoutInflater.from(parent.context).inflate(R.layout.my_hubs_adapter, null)
        mClickListener = btnlistener
        val vh = ViewHolder(itemLayoutView)

        return vh
    }


    /**
     * Looks up all row views once per holder. Each cast to a non-null type fails at construction
     * if the layout lacks that id.
     */
    class ViewHolder(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView) {

        var promotionsTextView: TextView? = null
        var leakersCountTextView: TextView? = null
        var leaksCountTextView: TextView? = null
        var titleTextView: TextView? = null
        var locationTextView: TextView? = null
        var leaksImageView: ImageView? = null
        var progressBar: ProgressBar? = null
        var buttomLinearLayout: LinearLayout? = null
        var editDeleteLinearLayout: LinearLayout? = null
        var hubLinearLayout: LinearLayout? = null
        var editImageView: ImageView? = null
        var deleteImageView: ImageView? = null

        init {

            promotionsTextView = itemLayoutView.findViewById<View>(R.id.promotionsTextView) as TextView
            leakersCountTextView = itemLayoutView.findViewById<View>(R.id.leakersCountTextView) as TextView
            leaksCountTextView = itemLayoutView.findViewById<View>(R.id.leaksCountTextView) as TextView
            titleTextView = itemLayoutView.findViewById<View>(R.id.titleTextView) as TextView
            locationTextView = itemLayoutView.findViewById<View>(R.id.locationTextView) as TextView
            leaksImageView = itemLayoutView.findViewById<View>(R.id.leaksImageView) as ImageView
            progressBar = itemLayoutView.findViewById<View>(R.id.progressBar) as ProgressBar
            buttomLinearLayout = itemLayoutView.findViewById<View>(R.id.buttomLinearLayout) as LinearLayout
            editDeleteLinearLayout = itemLayoutView.findViewById<View>(R.id.editDeleteLinearLayout) as LinearLayout
            hubLinearLayout = itemLayoutView.findViewById<View>(R.id.hubLinearLayout) as LinearLayout
            editImageView = itemLayoutView.findViewById<View>(R.id.editImageView) as ImageView
            deleteImageView = itemLayoutView.findViewById<View>(R.id.deleteImageView) as ImageView

        }
    }

    /**
     * The dialog is not cancelable, so it closes only through one of its two buttons. Both
     * handlers are empty, so either button just dismisses it.
     */
    protected fun alertDialogBox(message: String, positiveMsg: String, negativeMsg: String) {
        val factory = context.layoutInflater
        val dialogLayout = factory.inflate(R.layout.layout_custom_dialog, null)
        val errorTextView = dialogLayout.findViewById<View>(R.id.messageTextView) as TextView
        errorTextView.text = message
        val alertadd = AlertDialog.Builder(context)
        alertadd.setView(dialogLayout)
        alertadd.setCancelable(false)
        alertadd.setNegativeButton(negativeMsg) { dialog, which ->
        }
        alertadd.setPositiveButton(positiveMsg) { dialog, which ->
        }
        alertadd.create().show()
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        // If position falls outside hubsList, the catch at the end stops binding silently and
        // leaves the row with whatever it showed before.
        try {

            accessToken = SharedPreferenceHelper.getStringFromSharedPrefernce(context, Constant.SHARE_LOGIN_DETAILS, Constant.LOGIN_SHARE_USER_ACCESS_TOKEN!!)
            viewHolder.titleTextView?.text = hubsList[position].hubName
            viewHolder.locationTextView?.text = hubsList[position].location
            // For example, a leaksCount of 5 shows as "Leaks(5)"; the same pattern is used for
            // users and promotions.
            viewHolder.leaksCountTextView?.text = "Leaks(" + hubsList[position].leaksCount + ")"
            viewHolder.leakersCountTextView?.text = "Leakers(" + hubsList[position].usersCount + ")"
            viewHolder.promotionsTextView?.text = "Promotions(" + hubsList[position].promotionsCount + ")"




            // The Intent carries no extras. The hub's id, name, image, location and isAdmin are
            // written into SHARE_HUB_DETAILS_DATA, and the role into SHARE_LEAK_TYPE, before
            // HubDetailsActivity is started.
            viewHolder.buttomLinearLayout?.setOnClickListener {
                SharedPreferenceHelper.addStringInSharedPreference(context, Constant.SHARE_HUB_DETAILS_DATA, Constant.HUB_ID, hubsList[position].id)
                SharedPreferenceHelper.addStringInSharedPreference(context, Constant.SHARE_HUB_DETAILS_DATA, Constant.HUB_NAME, hubsList[position].hubName)
                SharedPreferenceHelper.addStringInSharedPreference(context, Constant.SHARE_HUB_DETAILS_DATA, Constant.HUB_IMAGE, hubsList[position].image)
                SharedPreferenceHelper.addStringInSharedPreference(context, Constant.SHARE_HUB_DETAILS_DATA, Constant.HUB_LOCATION_NAME, hubsList[position].location)
                SharedPreferenceHelper.addStringInSharedPreference(context, Constant.SHARE_HUB_DETAILS_DATA, Constant.HUB_MEMBER_STATUS, hubsList[position].isAdmin)
                SharedPreferenceHelper.addStringInSharedPreference(context, Constant.SHARE_LEAK_TYPE, Constant.HUB_ROLE, hubsList[position].isAdmin)
                context.startActivity(Intent(context, HubDetailsActivity::class.java))
            }
            // Shows a fixed notice whose buttons do nothing beyond closing it.
            viewHolder.editDeleteLinearLayout?.setOnClickListener {

                alertDialogBox("Sorry! we're working on this section.", "Okay", "Cancel")
            }

            viewHolder.editImageView?.setOnClickListener {

                try {
                    // The hub's fields are stored under SHARE_EDIT_HUB, and its role under
                    // HUB_ROLE, before the edit screen is opened.
                    SharedPreferenceHelper.editHubSharedPreference(context, Constant.SHARE_EDIT_HUB, hubsList[position].id, hubsList[position].hubName, hubsList[position].image, hubsList[position].location, hubsList[position].phoneNumber, hubsList[position].isAdmin)
                    SharedPreferenceHelper.addStringInSharedPreference(context, Constant.SHARE_LEAK_TYPE, Constant.HUB_ROLE, hubsList[position].isAdmin)

                    var adminlist: ArrayList<AdminModel> = ArrayList<AdminModel>()
                    // tagssize is reset first, so a hub without admins shows none from an
                    // earlier edit.
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("tagssize", 0).commit()
                    // Only when the hub has tags are they written out. For two tags this leaves
                    // tags0 and tags1 holding names, tagsId0 and tagsId1 holding ids, and tagssize
                    // set to 2.
                    if (hubsList[position].tagsList != null && hubsList[position].tagsList!!.size > 0) {
                        if (hubsList[position].tagsList != null && hubsList[position].tagsList!!.size > 0) {
                            // The range 0..size-1 is inclusive, so it visits every tag exactly
                            // once.
                            for (i in 0..hubsList[position].tagsList!!.size - 1) {
                                val name = hubsList[position].tagsList!!.get(i).name
                                val id = hubsList[position].tagsList!!.get(i).id
                                adminlist.add(AdminModel(id, name))
                            }

                            val editor = PreferenceManager.getDefaultSharedPreferences(context).edit()
                            for (i in 0..adminlist!!.size - 1) {
                                editor.putString("tags" + i, adminlist!!.get(i).name)
                            }
                            editor.putInt("tagssize", adminlist!!.size)

                            for (i in 0..adminlist!!.size - 1) {
                                editor.putString("tagsId" + i, adminlist!!.get(i).id)
                            }
                            editor.putInt("tagssize", adminlist!!.size)

                            // commit writes synchronously, so the entries are in place before
                            // EditHubActivity starts on the next line.
                            editor.commit()
                        }

                    }
                    context.startActivity(Intent(context, EditHubActivity::class.java))
                    // Finishing the host Activity removes it from the back stack, so leaving the
                    // edit screen does not return to this list.
                    context.finish()
                } catch (e: IndexOutOfBoundsException) {

                }

            }

            viewHolder.deleteImageView?.setOnClickListener {

                try {
                    // Passes the token held in the field at click time, which is the value read by
                    // the latest bind of any row.
                    deleteHubAlertDialogBox(accessToken, hubsList[position].id, position)
                } catch (e: IndexOutOfBoundsException) {
                }
            }
            // The comparison ignores case. isAdmin values "A" or "M" hide the delete icon, and any
            // other value shows it. Both branches set visibility, so a recycled row never keeps
            // the previous hub's state.
            if (hubsList[position].isAdmin.equals("A", true)

                    || hubsList[position].isAdmin.equals("M", true)) {
                viewHolder.deleteImageView?.visibility = View.GONE
            } else {

                viewHolder.deleteImageView?.visibility = View.VISIBLE
            }



            // Performs the same preference writes and navigation as the bottom layout. The only
            // difference is that an out-of-range position is caught and ignored.
            viewHolder.hubLinearLayout?.setOnClickListener {
                try {
                    SharedPreferenceHelper.addStringInSharedPreference(context, Constant.SHARE_HUB_DETAILS_DATA, Constant.HUB_ID, hubsList[position].id)
                    SharedPreferenceHelper.addStringInSharedPreference(context, Constant.SHARE_HUB_DETAILS_DATA, Constant.HUB_NAME, hubsList[position].hubName)
                    SharedPreferenceHelper.addStringInSharedPreference(context, Constant.SHARE_HUB_DETAILS_DATA, Constant.HUB_IMAGE, hubsList[position].image)
                    SharedPreferenceHelper.addStringInSharedPreference(context, Constant.SHARE_HUB_DETAILS_DATA, Constant.HUB_LOCATION_NAME, hubsList[position].location)
                    SharedPreferenceHelper.addStringInSharedPreference(context, Constant.SHARE_HUB_DETAILS_DATA, Constant.HUB_MEMBER_STATUS, hubsList[position].isAdmin)
                    SharedPreferenceHelper.addStringInSharedPreference(context, Constant.SHARE_LEAK_TYPE, Constant.HUB_ROLE, hubsList[position].isAdmin)
                    context.startActivity(Intent(context, HubDetailsActivity::class.java))
                } catch (e: IndexOutOfBoundsException) {
                }
            }

            // A non-null, non-empty image string triggers a network load. Otherwise the
            // placeholder drawable is loaded directly and the spinner is hidden.
            if (hubsList[position].image != null && hubsList[position].image.toString().length > 0) {
                viewHolder.progressBar?.visibility = View.VISIBLE
                Glide.with(context)
                        .asBitmap()
                        .load(hubsList[position].image)
                        .placeholder(R.drawable.ic_placeholder)
                        .listener(object : RequestListener<Bitmap> {
                            // Returning false lets Glide go on to set the bitmap into the
                            // ImageView; the listener only hides the spinner.
                            override fun onResourceReady(resource: Bitmap?, model: Any?, target: Target<Bitmap>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                                viewHolder.progressBar?.visibility = View.INVISIBLE
                                return false
                            }

                            // Returning false on failure lets Glide apply its normal failure
                            // handling to the target; the spinner is hidden either way.
                            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean {
                                viewHolder.progressBar?.visibility = View.INVISIBLE
                                return false
                            }
                        })
                        .into(viewHolder.leaksImageView!!)
            } else {
                viewHolder.progressBar?.visibility = View.INVISIBLE
                Glide.with(context)
                        .load(R.drawable.ic_placeholder)
                        .placeholder(R.drawable.ic_placeholder)
                        .into(viewHolder.leaksImageView!!)
            }
        } catch (e: IndexOutOfBoundsException) {
        }
    }

    /**
     * The count is taken from hubsList.size on each call, so changes made to the passed list
     * elsewhere appear after a notify.
     */
    override fun getItemCount(): Int {
        return hubsList.size
    }

    //Alertbox
    protected fun deleteHubAlertDialogBox(accessToken: String?, hubId: String?, position: Int) {

        // 1. Instantiate an AlertDialog.Builder with its constructor
        val builder = AlertDialog.Builder(context)
        // Tapping outside or "no" cancels without a request. "Yes" shows the progress dialog,
        // refreshes the rows, starts the request and closes the confirm dialog.
        builder.setMessage(context.getString(R.string.deleteAlertMsgStr))
                .setCancelable(true)
                .setPositiveButton(context.getString(R.string.yesStr)) { dialog, id ->
                    showProgressDialog()
                    // This refresh happens before the request is sent, so the rows are redrawn
                    // from hubsList as it stands, with the hub still present.
                    notifyDataSetChanged()
                    deleteHub(accessToken, hubId, position)

                    dialog.cancel()
                }
                .setNegativeButton(context.getString(R.string.noStr)) { dialog, id -> dialog.cancel() }

        // Create the AlertDialog object and show it
        builder.create().show()

    }

    /**
     * The dialog is built only on the first call with the loading text, an indeterminate spinner
     * and back-button cancel. Later calls reshow the same instance.
     */
    fun showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog(context)
            mProgressDialog!!.setMessage(context.getString(R.string.loading))
            mProgressDialog?.isIndeterminate = true
            mProgressDialog?.setCancelable(true)
        }

        mProgressDialog!!.show()
    }

    /**
     * Safe to call when the dialog was never created or is already hidden, which lets deleteHub
     * call it twice on success.
     */
    fun hideProgressDialog() {
        if (mProgressDialog != null) {
            if (mProgressDialog!!.isShowing) {
                mProgressDialog!!.dismiss()
            }
        }
    }

    /**
     * Sends the delete request for hubId. On a "success" status it dismisses the progress dialog,
     * tells the listener which position was removed, refreshes the list, and shows each "message"
     * entry's msg in its own dialog. On "fail" it shows each "errors" entry's msg as a toast. The
     * progress dialog is dismissed whenever the request returns or fails.
     */
    fun deleteHub(accessToken: String?, hubId: String?, position: Int) {
        // A Retrofit interface is built against BASE_URL on every call. The response is taken as a
        // raw ResponseBody and parsed by hand as JSON.
        val retroFitInterface = RetrofitUtil.retrofit(Constant.BASE_URL)
        val call = retroFitInterface.DeleteHub(accessToken, hubId)
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                hideProgressDialog()
                // A non-2xx response only dismisses the progress dialog; no message is shown.
                if (response.isSuccessful) {
                    try {
                        // successful response from server
                        val responseData = response.body()!!.string()
                        Log.e("Response", responseData)
                        // Convert string object to json object
                        val json = JSONObject(responseData)
                        // The status match is case-sensitive, and any status other than "success"
                        // or "fail" is silently ignored.
                        if (json.optString("status").equals("success")) {
                            hideProgressDialog()
                            mClickListener?.onBtnClick(position)
                            notifyDataSetChanged()
                            // If "message" is missing, optJSONArray returns null and the exception
                            // is caught below. By then the listener and the refresh have already
                            // run.
                            val arr = json.optJSONArray("message")
                            for (i in 0 until arr.length()) {
                                val error_msg = arr.optJSONObject(i).optString("msg")
                                // Each entry opens its own dialog, so three messages stack three
                                // dialogs on top of each other.
                                alertDialogBox(error_msg, context.getString(R.string.okayStr), context.getString(R.string.cancelStr))

                            }
                        } else if (json.optString("status").equals("fail")) {

                            try {
                                // Each "errors" entry's msg is shown as a long toast. A missing
                                // array or a non-object entry is caught and only logged.
                                val arr = json.optJSONArray("errors")
                                for (i in 0 until arr.length()) {
                                    val error_msg = arr.optJSONObject(i).optString("msg")
                                    Toast.makeText(context, error_msg, Toast.LENGTH_LONG).show()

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

            // Transport failures also dismiss the progress dialog. The text comes from
            // RetrofitError.showErrorMessage, and any exception while building or showing the
            // toast is swallowed.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                hideProgressDialog()
                t.printStackTrace()

                try {
                    val message = RetrofitError.showErrorMessage(t)

                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                } catch (e: Exception) {

                }

            }
        })
    }

}
