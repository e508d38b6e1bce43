/*
 * Builds a SingleChatModel from a new-message socket payload on the UI thread and appends it to
 * the activity's chat list, then notifies the adapter and scrolls to the end. Unlike the new-file
 * handler, it adds every message whatever its sender, and it always uses the activity's leakerPic
 * as the picture.
 */
package com.pritefen.leakit.Activity

import com.pritefen.leakit.Constants.Constant
import android.util.Log
import com.pritefen.leakit.Model.SingleChatModel
import java.text.ParseException
import java.text.SimpleDateFormat
import org.json.JSONException
import org.json.JSONObject

internal class OnNewMessageRunnable(private val activity: ChatLoginActivity, private val args: Array<out Any?>) : Runnable {
    override fun run() {
        try {
            val data = args[0] as JSONObject


            Log.e("onNewMessage", data.toString())
            val _id = data.optString("_id")
            val sender = data.optString("sender")

            val file = data.optJSONObject("file")
            var mimeType = ""
            var path = ""
            if (file != null) {
                mimeType = file.optString("mimeType")

                val name = file.optString("name")
                // The file path is the base returned by Constant.server plus the file name;
                // without a file object, mimeType and path stay empty.
                path = Constant.server("https://chat-files.example/uploads/chatFiles/") + name
            }
            val message = data.optString("message")
            val senderName = data.optString("senderName")
            data.optString("senderPic")
            val createdAt = data.optString("createdAt").toString()
            var dateLocalFormat = ""
            var formattedTime = ""
            val trim = createdAt.trim()
            if (trim != null) {
                val fmt = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                // throws if createdAt is not in the server format
                fmt.parse(trim)
                val fmtOut = SimpleDateFormat("MMM d, yyyy - hh:mm a")
                // formattedTime uses the display pattern, and dateLocalFormat re-renders the same
                // instant in the server pattern; both use the device's default time zone.
                val time = activity.getDateWithServerTimeStamp(trim)
                formattedTime = fmtOut.format(time)
                dateLocalFormat = fmt.format(time)
            }

            // The arguments follow the non-video order of the new-file handler: message text third
            // and file path eighth.
            activity.chatArrayList.add(SingleChatModel(_id, sender, message, formattedTime, senderName, activity.leakerPic, mimeType, path, dateLocalFormat))
            activity.messagesAdapter?.notifyItemInserted(activity.chatArrayList.size - 1)
            activity.scrollToBottom()

        } catch (e: ParseException) {
            Log.e(ChatLoginActivity.TAG, e.message)
            return
        } catch (e: JSONException) {
            Log.e(ChatLoginActivity.TAG, e.message)
            return
        }


    }

}
