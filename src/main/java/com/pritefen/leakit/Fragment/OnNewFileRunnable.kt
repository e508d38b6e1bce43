/*
 * Turns a new-file socket payload into a SingleChatModel and appends it to the fragment's
 * chatArrayList. It then tells the adapter about the insert and scrolls to the bottom. File links
 * and profile-picture links are built by putting the base links sent in the same payload in front
 * of the names, and video entries also get a prefixed thumbnail link. The displayed time and the
 * sort key come from the payload's sentTime, converted through the fragment's
 * getDateWithServerTimeStamp. It runs on the UI thread, posted by OnNewFileListener, which also
 * supplies the fragment.
 */
package com.pritefen.leakit.Fragment

import android.net.ParseException
import android.util.Log

import com.pritefen.leakit.Model.SingleChatModel

import java.text.SimpleDateFormat

import org.json.JSONException
import org.json.JSONObject

class OnNewFileRunnable(
    private val listener: OnNewFileListener,
    private val args: Array<out Any?>
) : Runnable {
    override fun run() {
        // The first event argument must be a JSONObject. The cast sits outside the try, so any
        // other type, or an empty array, throws here instead of being logged.
        val data = args[0] as JSONObject
        try {
            Log.e("onNewFile", data.toString())
            // optString gives an empty string for a missing key and optJSONObject gives null, so
            // absent fields do not throw here.
            val _id = data.optString("_id")
            val sender_id = data.optString("sender")
            val file = data.optJSONObject("file")
            val profilePicLink = data.optString("profilePicLink")
            val chatFileLink = data.optString("chatFileLink")
            val chatFileThumbLink = data.optString("chatFileThumbLink")

            var mimeType = ""
            var fileLink = ""
            var thumbnail = ""
            if (file != null) {
                mimeType = file.optString("mimeType")
                val name = file.optString("name")
                thumbnail = file.optString("thumbnail")
                // Matching ignores case, so both "video/mp4" and "VIDEO/MP4" take this branch; for
                // name "a.mp4" and chatFileLink "L/" the file link becomes "L/a.mp4".
                if (mimeType.contains("video", true)) {
                    thumbnail = chatFileThumbLink+thumbnail
                    fileLink = chatFileLink+name
                } else {
                    fileLink = chatFileLink+name
                }
            }
            val message = data.optString("message")
            val senderName = data.optString("senderName")
            val senderPic = data.optString("senderPic")
            val createdAt = data.optString("sentTime").toString()
            val timeZoneTime = createdAt.trim().toString()
            val date = listener.fragment.getDateWithServerTimeStamp(timeZoneTime)
            val input = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
            // Parsing reads only the leading text that matches the pattern; a failure throws
            // java.text.ParseException before anything is added to the list.
            val dt = input.parse(timeZoneTime)
            val output = SimpleDateFormat("MMM d, yyyy")
            val outputTime = SimpleDateFormat("EEE, hh:mm a")

            val dateValue = output.format(dt).toString()
            val timeValue = outputTime.format(date).toString()
            // Formats the converted time again with the fixed-width input pattern, so these sort
            // strings compare in the same order as the times they hold.
            val sortOrder = input.format(date).toString()

            var senderPicLink = ""
            // An empty senderPic leaves senderPicLink empty, so it is not set to the bare base
            // link.
            if (senderPic != null && senderPic.length > 0) {
                senderPicLink = profilePicLink+senderPic
            }

            val list = listener.fragment.chatArrayList

            // Videos use the file link as the message and attach the thumbnail;
            // other entries keep the text message and attach the file link.
            if (file != null) {
                if (mimeType.contains("video", true)) {
                    list.add(
                        SingleChatModel(
                            _id,
                            sender_id,
                            fileLink,
                            timeValue,
                            senderName,
                            senderPicLink,
                            mimeType,
                            thumbnail,
                            sortOrder
                        )
                    )
                } else {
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
                }
            } else {
                // With no file object, mimeType and fileLink stay empty strings, so this builds
                // the same plain-text entry as the non-video branch.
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
            }
            // The new entry was appended at the end, so its index is size - 1; this relies on the
            // adapter showing this same list.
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
