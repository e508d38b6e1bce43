/*
 * Turns a new-file socket payload into a SingleChatModel, appends it to the activity's chat list
 * on the UI thread, then notifies the adapter and scrolls to the end. Links are built by putting
 * the payload's base links in front of the file name, the thumbnail and the sender picture.
 * createdAt is rendered twice, once as a display time and once in the server pattern. Events whose
 * sender equals the activity's userId are not appended, and a parse or JSON error is logged and
 * drops the event.
 */
package com.pritefen.leakit.Activity

import android.util.Log
import com.pritefen.leakit.Model.SingleChatModel
import java.text.ParseException
import java.text.SimpleDateFormat
import org.json.JSONException
import org.json.JSONObject

internal class OnNewFileRunnable(private val activity: ChatLoginActivity, private val args: Array<out Any?>) : Runnable {
    override fun run() {
        try {
            // Expects the first argument to be a JSONObject; an empty array or another type throws
            // an exception that neither catch clause below handles.
            val data = args[0] as JSONObject

            Log.e("onNewFile", data.toString())
            val _id = data.optString("_id")
            val sender = data.optString("sender")
            // optJSONObject gives null when the payload has no file object, which leaves mimeType,
            // path and thumbnail as empty strings.
            val file = data.optJSONObject("file")

            val profilePicLink = data.optString("profilePicLink")
            val chatFileLink = data.optString("chatFileLink")
            val chatFileThumbLink = data.optString("chatFileThumbLink")
            var mimeType = ""
            var path = ""
            var thumbnail = ""
            if (file != null) {
                mimeType = file.optString("mimeType")
                val name = file.optString("name")
                thumbnail = file.optString("thumbnail")
                // Both branches build the same path, and only video also prefixes the thumbnail;
                // e.g. chatFileLink "base/" and name "a.mp4" give path "base/a.mp4".
                path = if (mimeType.contains("video", ignoreCase = true)) {
                    thumbnail = chatFileThumbLink + thumbnail
                    chatFileLink + name
                } else
                    chatFileLink + name
            }
            val message = data.optString("message")
            val senderName = data.optString("senderName")
            var senderPic = data.optString("senderPic")
            val createdAt = data.optString("createdAt").toString()
            var split = ""
            var formattedTime = ""
            val trim = createdAt.trim()
            if (trim != null) {
                val fmt = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                // throws if createdAt is not in the server format
                fmt.parse(trim)
                val fmtOut = SimpleDateFormat("MMM d, yyyy - hh:mm a")
                // formattedTime uses the display pattern, and split re-renders the same instant in
                // the server pattern; both formatters use the device's default time zone and
                // locale.
                val time = activity.getDateWithServerTimeStamp(trim)
                formattedTime = fmtOut.format(time)
                split = fmt.format(time)
            }
            // A non-empty senderPic becomes profilePicLink plus the picture name; otherwise the
            // picture is left empty rather than a bare base link.
            if (senderPic != null && senderPic.isNotEmpty()) {
                senderPic = profilePicLink + senderPic
            } else {
                senderPic = ""
            }
            // Only events from other senders go any further, so nothing is added or scrolled for
            // the current user's own uploads.
            if (sender != activity.userId) {
                if (file != null) {
                    if (mimeType.contains("video", ignoreCase = true))
                        // For video the third model field holds the file path and the eighth the
                        // thumbnail link; in the other two cases the third holds the message text
                        // and the eighth the file path.
                        activity.chatArrayList.add(SingleChatModel(_id, sender, path, formattedTime, senderName, senderPic, mimeType, thumbnail,
                                split))
                    else
                        activity.chatArrayList.add(SingleChatModel(_id, sender, message, formattedTime, senderName, senderPic, mimeType, path,
                                split))
                } else
                    activity.chatArrayList.add(SingleChatModel(_id, sender, message, formattedTime, senderName, senderPic, mimeType, path,
                            split))
                // Notifying the last index right after the add keeps the adapter in step with the
                // list; with no adapter the item is still stored.
                activity.messagesAdapter?.notifyItemInserted(activity.chatArrayList.size - 1)
                activity.scrollToBottom()
            }

        } catch (e: ParseException) {
            Log.e(ChatLoginActivity.TAG, e.message)
            return
        } catch (e: JSONException) {
            Log.e(ChatLoginActivity.TAG, e.message)
            return
        }


    }

}
