/*
 * Keeps an ordered list of PostDetailsModel entries for a RecyclerView and reports its size and
 * view types, with the first row as a top row, the last row as a loading row while a footer is
 * flagged, and all others as plain items. Each list change goes through add and remove, so every
 * insert or removal is followed by the matching notify call. A placeholder footer is appended and
 * later taken off the end, and isLoadingAdded records whether that placeholder is present. Two
 * Retrofit calls send a comment like and an unanchor request, parse the JSON reply and update the
 * given model fields and views. Dialog helpers and date formatters round it out.
 */
package com.pritefen.leakit.Adapter

import android.app.Activity
import android.content.DialogInterface
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.pritefen.leakit.Constants.Constant
import com.pritefen.leakit.Helper.RetrofitError
import com.pritefen.leakit.Helper.RetrofitUtil
import com.pritefen.leakit.Model.PostDetailsModel
import com.pritefen.leakit.R
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import okhttp3.ResponseBody
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat
import org.joda.time.format.DateTimeFormatter
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The Activity is used to inflate dialog layouts, build AlertDialogs, read string resources and
 * show toasts, and its finishing state is checked before the anchor dialog is shown.
 */
class LeaksDetailsAdapter(val context: Activity) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {



    /**
     * Passed to createAnchors from the anchor dialog, and no value is assigned to it in this
     * class.
     */
    private var accessToken: String?=null

    /**
     * Starts as an empty list; most methods dereference it with !!, while getItemCount falls back
     * to 0 if it is null.
     */
    private var parentPostFeedArrayList: ArrayList<PostDetailsModel>?=ArrayList()

    /**
     * Set only by addLoadingFooter and cleared by clear and removeLoadingFooter; getItemViewType
     * reads it to decide whether the last row is the loading footer.
     */
    private var isLoadingAdded = false

    /**
     * View type codes: ITEM is 0, LOADING is 2 and TOP is 3.
     */
    companion object {
        private val ITEM = 0
        private var LOADING = 2
        private var TOP=3
    }


    /**
     * Both listener methods are empty; onLongClick returns false, so a long press is reported as
     * not consumed.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener, View.OnLongClickListener {
        override fun onLongClick(view: View): Boolean {

            return false
        }

        override fun onClick(view: View) {
        }


    }

    override fun getItemCount(): Int {
        return parentPostFeedArrayList?.size ?: 0
    }



    /**
     * Shows a dialog that cannot be cancelled, built from layout_custom_dialog, with one positive
     * button that only dismisses it; negativeMsg is not used here.
     */
    protected fun alertDialogBoxMessage(message: String, positiveMsg: String, negativeMsg: String) {
        val view = context.getLayoutInflater().inflate(R.layout.layout_custom_dialog, null)
        val txtMessage = view.findViewById<TextView>(R.id.txtAlertMessage)
        txtMessage.text = message
        val alertDialogBox = AlertDialog.Builder(context)
        alertDialogBox.setView(view)
        alertDialogBox.setCancelable(false)
        alertDialogBox.setPositiveButton(positiveMsg) { dialog, which -> dialog.dismiss() }
        alertDialogBox.create().show()
    }
    /**
     * Like alertDialogBoxMessage, but it adds a negative button, and both buttons only dismiss the
     * dialog.
     */
    protected fun alertDialogBox(message: String, positiveMsg: String, negativeMsg: String) {
        val dialogInflater = context.getLayoutInflater()
        val dialogLayout = dialogInflater.inflate(R.layout.layout_custom_dialog, null)
        val txtMessage = dialogLayout.findViewById<TextView>(R.id.txtAlertMessage)
        txtMessage.text = message

        val dialog = AlertDialog.Builder(context)
        dialog.setView(dialogLayout)
        dialog.setCancelable(false)
        dialog.setNegativeButton(negativeMsg) { dialogInterface, which -> dialogInterface.dismiss() }
        dialog.setPositiveButton(positiveMsg) { dialogInterface, which -> dialogInterface.dismiss() }
        dialog.create().show()

    }

    /**
     * The parentPostFeedArrayList parameter shadows the adapter field, so position indexes the
     * list the caller passes, not the adapter's own list.
     */
    fun sendCommentLike(accessToken: String?, leakId: String?, cmtId: String?, likeStatus:String?, likeTextView:TextView?, position: Int, parentPostFeedArrayList:ArrayList<PostDetailsModel>, likeImageView: ImageView?) {

        RetrofitUtil.retrofit(Constant.BASE_URL)
            ?.SendCmtLike(accessToken, leakId,   cmtId,likeStatus)
            ?.enqueue(object : Callback<ResponseBody> {

                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {

                    // An unsuccessful HTTP status is ignored without any message; JSON or other
                    // exceptions below are only printed.
                    if (response.isSuccessful) {
                        try {



                            val sbResult = response.body()!!.string()
                            Log.e("Response", sbResult)
                            val obj: JSONObject = JSONObject(sbResult)
                            if (obj.optString("status").equals("success")) {


                                // The count comes back from the server as a string and is written
                                // both to the view and to the model, so a rebound row shows the
                                // same value.
                                val commentLikeCount = obj.optString("commentLikeCount")
                                likeTextView?.text = commentLikeCount
                                parentPostFeedArrayList?.get(position)?.cmtLikeCount=commentLikeCount

                                // Toggles the stored status: "false" becomes "true" with the
                                // ic_unlike icon, and any other value, including null, becomes
                                // "false" with the ic_likes_blue icon.
                                if (parentPostFeedArrayList?.get(position)?.cmtLikeStatus == "false"){
                                    parentPostFeedArrayList?.get(position)?.cmtLikeStatus="true"
                                    likeImageView?.setImageResource(R.drawable.ic_unlike)

                                } else {
                                    parentPostFeedArrayList?.get(position)?.cmtLikeStatus="false"
                                    likeImageView?.setImageResource(R.drawable.ic_likes_blue)


                                }

                                likeTextView?.text = commentLikeCount


                            } else if (obj.optString("status").equals("fail")) {
                                try {
                                    val jsonError: JSONArray = obj.optJSONArray("errors")
                                    hideProgressDialog()
                                    for (i in 0 until jsonError.length()) {
                                        val jsonChildNode: JSONObject = jsonError.optJSONObject(i)
                                        val message = jsonChildNode.optString("msg")
                                        Toast.makeText(context, message + "", Toast.LENGTH_LONG).show()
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
                        // The error text from RetrofitError is shown in a short toast; any
                        // exception raised while doing so is swallowed.
                        val erorrr = RetrofitError.showErrorMessage(t)
                        Toast.makeText(context, "" + erorrr, Toast.LENGTH_SHORT).show()
                        hideProgressDialog()
                    } catch (ex: Exception) {

                    }

                }
            })
    }


    /**
     * Parses a dd/MM/yy string and compares only the calendar day with today. One day back returns
     * "Yesterday ", two days back "2 days ago ", one day ahead "Tomorrow ", and any other day
     * returns the input unchanged. For example, with today as 10/05/24, "09/05/24" gives
     * "Yesterday " and "05/05/24" is returned as is. Each label has a trailing space, and an input
     * that cannot be parsed throws from parseDateTime.
     */
    fun formatedDate(date: String):String{
        val formatter: DateTimeFormatter = DateTimeFormat.forPattern("dd/MM/yy")
        var currentDate: DateTime = formatter.parseDateTime(date)
        val today = DateTime()
        val dayBeforeYesterday = today.minusDays(1)
        val yesterday = today.minusDays(2)
        val Tomorrow = today.plusDays(+1)
        if (currentDate.toLocalDate() == today.toLocalDate()) {

            return "Today "
        } else if (currentDate.toLocalDate() == dayBeforeYesterday.toLocalDate()) {
            return "Yesterday "
        } else if (currentDate.toLocalDate() == yesterday.toLocalDate()){
            return "2 days ago "
        }else if (currentDate.toLocalDate() == Tomorrow.toLocalDate()){
            return "Tomorrow "
        }else {

            return date

        }

    }


    /**
     * Treats timestamp as seconds, converts it to milliseconds, adds the default zone's offset at
     * that instant and formats the result as 12-hour time with AM/PM; any exception yields an
     * empty string.
     */
    fun getDateCurrentTimeZone(timestamp: Long): String {
        try {
            val calendar = Calendar.getInstance()
            val tz = TimeZone.getDefault()
            calendar.setTimeInMillis(timestamp * 1000)
            calendar.add(Calendar.MILLISECOND, tz.getOffset(calendar.getTimeInMillis()))
            val sdf = SimpleDateFormat("hh:mm:ss a")
            val currenTimeZone: Date = calendar.getTime()
            return sdf.format(currenTimeZone)
        } catch (e: Exception) {
        }
        return ""
    }

    /**
     * Position 0 is checked first, so it is always TOP, even when the only entry is the loading
     * placeholder. With five entries and a footer added, position 4 is LOADING and positions 1 to
     * 3 are ITEM.
     */
    override fun getItemViewType(position: Int): Int {

        return if (position == 0) {
            TOP
        } else {
            if (position == parentPostFeedArrayList!!.size - 1 && isLoadingAdded) LOADING else ITEM
        }
    }

    /**
     * Appends and notifies one insertion at the new last index.
     */
    fun add(r: PostDetailsModel) {
        parentPostFeedArrayList!!.add(r)
        notifyItemInserted(parentPostFeedArrayList!!.size - 1)
    }

    /**
     * Goes through add for each element, so one insertion notification is sent per item rather
     * than a single range update.
     */
    fun addAll(moveResults: List<PostDetailsModel>) {
        for (result in moveResults) {
            add(result)
        }
    }

    /**
     * indexOf relies on PostDetailsModel equality and removes only the first match; an item that
     * is not found is a no-op.
     */
    fun remove(r: PostDetailsModel?) {
        val position = parentPostFeedArrayList!!.indexOf(r)
        if (position > -1) {
            parentPostFeedArrayList?.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    /**
     * The footer flag is reset first, then the head entry is removed until the list is empty, with
     * one removal notification per entry.
     */
    fun clear() {
        isLoadingAdded = false
        while (itemCount > 0) {
            remove(getItem(0))
        }
    }

    /**
     * The flag is set before the add, so when the placeholder is inserted and notified,
     * getItemViewType already reports the last position as LOADING.
     */
    fun addLoadingFooter() {
        isLoadingAdded = true
        add(PostDetailsModel("", "", "", "", "", ArrayList(), "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""))
    }

    /**
     * Removes whatever entry is currently last, on the assumption that the placeholder from
     * addLoadingFooter is still at the end.
     */
    fun removeLoadingFooter() {
        isLoadingAdded = false

        val position = parentPostFeedArrayList!!.size - 1
        val item: PostDetailsModel? = getItem(position)

        if (item != null) {
            parentPostFeedArrayList?.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    /**
     * Throws if position is outside 0 to size − 1.
     */
    fun getItem(position: Int): PostDetailsModel? {
        return parentPostFeedArrayList!!.get(position)
    }


    /**
     * Nothing is shown if the Activity is finishing, and any exception while building the dialog
     * is swallowed.
     */
    fun anchorsAlertDialogBox(anchorsImageView: ImageView, parentPostFeedArrayList:ArrayList<PostDetailsModel>?) {
        if (context.isFinishing)
            return
        try {
            val alert: AlertDialog.Builder = AlertDialog.Builder(context)
            alert.setMessage(context.getString(R.string.enterAnchorNameStr))
            val editText = EditText(context)
            val lp = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
            )
            editText.layoutParams = lp

            alert.setView(editText)

            // A trimmed, non-empty name starts createAnchors with the postId of the first entry in
            // the passed list and position 0; a blank name does nothing.
            alert.setPositiveButton(context.getString(R.string.createStr),
                DialogInterface.OnClickListener { dialog, whichButton ->
                    val anchorsName = editText.text.toString().trim()

                    if (anchorsName.length > 0) {
                        createAnchors(
                            accessToken,
                            parentPostFeedArrayList?.get(0)?.postId,
                            anchorsName,
                            0,
                            anchorsImageView,
                            parentPostFeedArrayList
                        )
                    }
                })

            alert.setNegativeButton(context.getString(R.string.notnowStr)) { dialog, which -> dialog.dismiss() }

            alert.show()
        } catch (ex: Exception) {
        }
    }


    /**
     * Overload whose positive button calls unAnchor with the given token, id, position and list;
     * the negative button only dismisses.
     */
    protected fun alertDialogBoxMessage(message: String, positiveMsg: String, negativeMsg: String, accessToken:String?, id: String?, anchorsId: String, position: Int, anchorsImageView: ImageView?, leaksList: List<PostDetailsModel>) {
        val view = context.getLayoutInflater().inflate(R.layout.layout_custom_dialog, null)
        val txtMessage = view.findViewById<TextView>(R.id.txtAlertMessage)
        txtMessage.text = message
        val alertDialogBox = AlertDialog.Builder(context)
        alertDialogBox.setView(view)
        alertDialogBox.setCancelable(false)
        alertDialogBox.setNegativeButton(negativeMsg) { dialog, which -> dialog.dismiss() }
        alertDialogBox.setPositiveButton(
            positiveMsg)
        { dialog, which -> unAnchor(accessToken, id,anchorsImageView, position, leaksList) }
        alertDialogBox.create().show()
    }

    /**
     * position must be a valid index in leaksList, because a success reply writes anchorStatus at
     * that index.
     */
    fun unAnchor(accessToken: String?,
                 leakId: String?,
                 anchorsImageView: ImageView?,
                 position: Int,
                 leaksList: List<PostDetailsModel>) {

        RetrofitUtil.retrofit(Constant.BASE_URL)
            ?.UnAnchorsLeak(accessToken, leakId)
            ?.enqueue(object : Callback<ResponseBody?> {
                override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                    if (response.isSuccessful) {
                        try {
                            val sbResult: String = response.body()!!.string()
                            Log.e("Response", sbResult)
                            val obj = JSONObject(sbResult)
                            // On success the icon and anchorStatus are updated before the message
                            // array is read. Each msg gets its own dialog, and then the whole list
                            // is redrawn.
                            if (obj.optString("status").equals("success")) {
                                anchorsImageView?.setImageResource(R.drawable.ic_anchors_blue_two)
                                leaksList[position].anchorStatus = "false"
                                val jsonArray: JSONArray = obj.optJSONArray("message")

                                for (i in 0 until jsonArray.length()) {
                                    val jsonChildNode: JSONObject = jsonArray.optJSONObject(i)
                                    val message = jsonChildNode.optString("msg")
                                    alertDialogBox(message, context.getString(R.string.okayStr), context.getString(R.string.cancelStr))
                                }
                                notifyDataSetChanged()


                            } else if (obj.optString("status").equals("fail")) {
                                try {
                                    val jsonError: JSONArray = obj.optJSONArray("errors")
                                    for (i in 0 until jsonError.length()) {
                                        val jsonChildNode: JSONObject = jsonError.optJSONObject(i)
                                        val message = jsonChildNode.optString("msg")
                                        Toast.makeText(context, message + "", Toast.LENGTH_LONG).show()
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

                // Unlike the failure path in sendCommentLike, this one does not call
                // hideProgressDialog.
                override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                    t.printStackTrace()
                    try {
                        val erorrr = RetrofitError.showErrorMessage(t)
                        Toast.makeText(context, "" + erorrr, Toast.LENGTH_SHORT).show()
                    } catch (ex: Exception) {
                    }
                }
            })
    }



}
