/*
 * Turns a new-file socket payload into a SingleChatModel and appends it to the activity's chat
 * list on the UI thread. Media and thumbnail links are built by prefixing the payload's own
 * chatFileLink and chatFileThumbLink values, and the creation time is reformatted for display.
 * Entries whose sender equals the activity's userId are skipped, so the adapter is notified and
 * the list scrolled only for files from other senders. Both ParseException types and JSONException
 * are logged and end handling of that event.
 */
package com.pritefen.leakit.Activity

import android.net.ParseException
import android.util.Log

import com.pritefen.leakit.Model.SingleChatModel

import java.text.SimpleDateFormat

import org.json.JSONException
import org.json.JSONObject

internal class NewFileRunnable(private val listener: NewFileListener, private val args: Array<out Any?>) : Runnable {

    override fun run() {
        try {
            // Only args[0] is read, and it must be a JSONObject.
            val data = args[0] as JSONObject
            Log.e("onNewFile", data.toString())
            val id = data.optString("_id")
            val senderId = data.optString("sender")
            val fileObject = data.optJSONObject("file")
            val mediaType: String
            val mediaLink: String
            var thumbLink: String
            val profilePicLink = data.optString("profilePicLink")
            val chatFileLink = data.optString("chatFileLink")
            val chatFileThumbLink = data.optString("chatFileThumbLink")

            if (fileObject != null) {
                mediaType = fileObject.optString("mimeType")
                val fileName = fileObject.optString("name")
                thumbLink = fileObject.optString("thumbnail")
                // Video and other files get the same mediaLink. Only video also has its thumbnail
                // prefixed: for example, chatFileThumbLink "t/" and thumbnail "a.jpg" give
                // "t/a.jpg". Other types keep the raw thumbnail value.
                if (mediaType.contains("video", ignoreCase = true)) {
                    thumbLink = chatFileThumbLink + thumbLink
                    mediaLink = chatFileLink + fileName
                } else {
                    mediaLink = chatFileLink + fileName
                }
            } else {
                // Without a file object, all three media fields are empty, so the model built
                // below has blank media values.
                mediaType = ""
                mediaLink = ""
                thumbLink = ""
            }

            val msg = data.optString("message")
            val senderName = data.optString("senderName")
            val senderProfilePic = data.optString("senderPic")
            val time = data.optString("createdAt").toString()
            // Strips leading and trailing characters at or below the space code, control
            // characters included, before the value reaches the date parsing.
            val trimTime = time.trim { it <= ' ' }
            val date_To_Show: String
            val dateserver: String
            if (trimTime != null) {
                val simpleDateFormatServer = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                val date_server = simpleDateFormatServer.parse(trimTime)
                // The display pattern gives an abbreviated month, the day, the year, then a
                // 12-hour time with an AM/PM marker.
                val dateFormatter = SimpleDateFormat("MMM d, yyyy - hh:mm a")
                // Both formatted strings come from the date returned by the activity's
                // getDateWithServerTimeStamp. A null return throws at the !! assertion, and that
                // exception is not one of the caught types.
                val tempDate = listener.activity.getDateWithServerTimeStamp(trimTime)
                date_To_Show = dateFormatter.format(tempDate!!)
                // dateserver re-emits the date in the server pattern, which has no fractional
                // seconds or zone field.
                dateserver = simpleDateFormatServer.format(tempDate!!)

            } else {
                date_To_Show = ""
                dateserver = ""
            }

            // The profile picture URL stays empty unless senderPic is non-empty; otherwise it is
            // profilePicLink followed by the picture name.
            var senderPicUrl = ""
            if (senderProfilePic != null) {
                if (senderProfilePic.length > 0) {
                    senderPicUrl = profilePicLink + senderProfilePic
                }
            }

            // Files sent by the current user are not added again
            if (senderId != listener.activity.userId) {
                if (fileObject != null) {
                    // For video, the model's third argument holds mediaLink and its eighth holds
                    // the prefixed thumbnail. Other files put the message text third and mediaLink
                    // eighth.
                    if (mediaType.contains("video", ignoreCase = true)) {
                        listener.activity.chatArrayList.add(SingleChatModel(id, senderId, mediaLink, date_To_Show, senderName, senderPicUrl, mediaType, thumbLink, dateserver))
                    } else {
                        listener.activity.chatArrayList.add(SingleChatModel(id, senderId, msg, date_To_Show, senderName, senderPicUrl, mediaType, mediaLink, dateserver))
                    }
                } else {
                    // Plain messages use the same argument layout as non-video files, with an
                    // empty media type and link.
                    listener.activity.chatArrayList.add(SingleChatModel(id, senderId, msg, date_To_Show, senderName, senderPicUrl, mediaType, mediaLink, dateserver))
                }


                // The new row is always at the last index, so only that position is reported. When
                // no adapter is set yet, the list is still updated.
                if (listener.activity.messagesAdapter != null) {
                    listener.activity.messagesAdapter!!.notifyItemInserted(listener.activity.chatArrayList.size - 1)
                }

                listener.activity.scrollToBottom()
            }

        } catch (e: ParseException) {
            Log.e(HubGroupChatActivity.TAG, e.message)
        } catch (e: java.text.ParseException) {
            Log.e(HubGroupChatActivity.TAG, e.message)
        } catch (e: JSONException) {
            Log.e(HubGroupChatActivity.TAG, e.message)
        }

    }
}
