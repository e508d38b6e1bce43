/*
 * Builds a SingleChatModel from a new-message socket payload and appends it to the fragment's
 * chatArrayList, then notifies the adapter of the insert and scrolls to the bottom. The file
 * handler takes its base links from the payload, but here the file and profile-picture links use
 * fixed paths passed through Constant.server. There is no video case, and the timestamp comes from
 * createdAt. It runs on the UI thread, posted by OnNewMessageListener.
 */
package com.pritefen.leakit.Fragment

import com.pritefen.leakit.Constants.Constant
import android.net.ParseException
import android.util.Log

import com.pritefen.leakit.Model.SingleChatModel

import java.text.SimpleDateFormat

import org.json.JSONException
import org.json.JSONObject

class OnNewMessageRunnable(
    private val listener: OnNewMessageListener,
    private val args: Array<out Any?>
) : Runnable {
    override fun run() {
        // A first argument that is not a JSONObject throws here, outside the try, and is not
        // logged.
        val data = args[0] as JSONObject
        try {
            Log.e("onNewMessage", data.toString())
            var _id = data.optString("_id")
            var sender_id = data.optString("sender")
            val file = data.optJSONObject("file")
            var mimeType = ""
            var fileLink = ""
            // Without a file object, mimeType and fileLink stay empty strings in the stored entry.
            if (file != null) {
                mimeType = file.optString("mimeType")
                val name = file.optString("name")
                fileLink = Constant.server("https://storage.example/uploads/chatFiles/")+name
            }
            val message = data.optString("message")
            val senderName = data.optString("senderName")
            val senderPic = data.optString("senderPic")
            val createdAt = data.optString("createdAt").toString()
            val timeZoneTime = createdAt.trim().toString()
            val date = listener.fragment.getDateWithServerTimeStamp(timeZoneTime)
            val input = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
            // A createdAt that cannot be parsed throws java.text.ParseException here, so no entry
            // is added.
            val dt = input.parse(timeZoneTime)
            val output = SimpleDateFormat("MMM d, yyyy")
            val outputTime = SimpleDateFormat("EEE, hh:mm a")

            val dateValue = output.format(dt).toString()
            val timeValue = outputTime.format(date).toString()
            // The sort key uses the same fixed-width pattern as the input, so string order follows
            // time order.
            val sortOrder = input.format(date).toString()

            var senderPicLink = ""
            if (senderPic != null && senderPic.length > 0) {
                senderPicLink = Constant.server("https://storage.example/uploads/profilePicture/")+senderPic
            }


            val list = listener.fragment.chatArrayList

            list.add(
                SingleChatModel(
                    _id,
                    sender_id,
                    message,
                    timeValue,
                    senderName,
                    senderPicLink,
                    mimeType,
                    fileLink,
                    sortOrder
                )
            )
            // Index size - 1 is the entry just appended, which holds only if the adapter is backed
            // by this list.
            if (listener.fragment != null && listener.fragment!!.messagesAdapter != null) {
                listener.fragment.messagesAdapter!!.notifyItemInserted(listener.fragment.chatArrayList.size - 1)
            }

            listener.fragment.scrollToBottom()
        } catch (e: ParseException) {
            Log.e(HubDetailsChatFragment.TAG, e.message)
        } catch (e: java.text.ParseException) {
            Log.e(HubDetailsChatFragment.TAG, e.message)
        } catch (e: JSONException) {
            Log.e(HubDetailsChatFragment.TAG, e.message)
        }
    }
}
