/*
 * Handles a new-message socket event on the UI thread by converting its JSON payload into a
 * SingleChatModel appended to the activity's chat list. Unlike the file handler, it builds file
 * and profile-picture URLs through Constant.server from fixed path strings plus the payload's
 * names. It also adds every message, including those from the current user. After appending, it
 * reports the last position to the adapter and scrolls to the bottom; both ParseException types
 * and JSONException are logged.
 */
package com.pritefen.leakit.Activity

import com.pritefen.leakit.Constants.Constant
import android.net.ParseException
import android.util.Log

import com.pritefen.leakit.Model.SingleChatModel

import java.text.SimpleDateFormat

import org.json.JSONException
import org.json.JSONObject

internal class NewMessageRunnable(private val listener: NewMessageListener, private val args: Array<out Any?>) : Runnable {

    override fun run() {

        try {
            val data = args[0] as JSONObject
            Log.e("onNewMessage", data.toString())
            val id = data.optString("_id")
            val senderId = data.optString("sender")
            val fieldObj = data.optJSONObject("file")
            val fileType: String
            val fileName: String
            // Only a file object yields a type and a link built from its name; without one, both
            // stay empty.
            if (fieldObj != null) {
                fileType = fieldObj.optString("mimeType")
                val name = fieldObj.optString("name")
                fileName = Constant.server("https://chat-media.example/uploads/chatFiles/$name")
            } else {
                fileType = ""
                fileName = ""
            }

            val message = data.optString("message")
            val senderName = data.optString("senderName")

            val senderPic = data.optString("senderPic")
            val time = data.optString("createdAt").toString()
            // Characters at or below the space code are stripped from both ends before the date is
            // parsed.
            val trimTime = time.trim { it <= ' ' }
            val date_To_Show: String
            val dateserver: String

            if (trimTime != null) {
                val simpleDateFormatServer = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                val date_server = simpleDateFormatServer.parse(trimTime)
                val dateFormatter = SimpleDateFormat("MMM d, yyyy - hh:mm a")
                // The display string and dateserver both come from getDateWithServerTimeStamp; a
                // null date throws at the !! assertion.
                val tempDate = listener.activity.getDateWithServerTimeStamp(trimTime)
                date_To_Show = dateFormatter.format(tempDate!!);
                dateserver = simpleDateFormatServer.format(tempDate!!)
            } else {
                date_To_Show = ""
                dateserver = ""
            }


            // Left empty when senderPic is blank, so the model then carries no picture URL.
            var senderPicUrl = ""
            if (senderPic != null) {
                if (senderPic.length > 0) {
                    senderPicUrl = Constant.server("https://chat-media.example/uploads/profilePicture/$senderPic")
                }
            }

            // The message text goes third, with fileType and fileName in the media type and link
            // positions, so text and attachment share one model.
            listener.activity.chatArrayList.add(SingleChatModel(id, senderId, message, date_To_Show, senderName, senderPicUrl, fileType, fileName, dateserver))

            // Reports only the appended index, size - 1, and is skipped while the adapter is not
            // yet set.
            if (listener.activity.messagesAdapter != null) {
                listener.activity.messagesAdapter!!.notifyItemInserted(listener.activity.chatArrayList.size - 1)
            }

            listener.activity.scrollToBottom()


        } catch (e: ParseException) {
            Log.e(HubGroupChatActivity.TAG, e.message)
        } catch (e: java.text.ParseException) {
            Log.e(HubGroupChatActivity.TAG, e.message)
        } catch (e: JSONException) {
            Log.e(HubGroupChatActivity.TAG, e.message)
        }

    }
}
