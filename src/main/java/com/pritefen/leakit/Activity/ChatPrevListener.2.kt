/*
 * Handles a page of chat history pushed by the Socket.IO server. The payload's user list is turned
 * into ChatUserInfoModel entries first. Each message then becomes a SingleChatModel whose sender
 * name and picture are looked up in that user list, with file and thumbnail links and two
 * formatted timestamps built along the way. Everything is appended to the activity's shared lists,
 * which are then sorted and pushed to the messages adapter. Users must be parsed before messages,
 * or sender lookups for this page would find nothing.
 */
package com.pritefen.leakit.Activity

import android.util.Log

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.pritefen.leakit.Model.ChatUserInfoModel
import com.pritefen.leakit.Model.SingleChatModel
import com.pritefen.leakit.R

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Collections

import io.socket.emitter.Emitter

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

internal class ChatPrevListener(private val activity: HubGroupChatActivity) : Emitter.Listener {
    override fun call(vararg args: Any) {
        // Socket.IO calls listeners off the main thread, so all view, list and adapter work is
        // posted to the UI thread.
        activity.runOnUiThread(object : Runnable {
            override fun run() {
                // The pull-to-refresh spinner is stopped as soon as any response arrives, whatever
                // it contains.
                activity.findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout).setRefreshing(false)
                val data = args[0] as JSONObject
                Log.e("onChatPrev", data.toString())
                try {
                    val chatData: JSONArray? = data.optJSONArray("chatData")
                    val jsonUsers: JSONArray? = data.optJSONArray("userData")
                    val profilePicLink = data.optString("profilePicLink")
                    val fileLink = data.optString("chatFileLink")
                    val thumbLink = data.optString("chatFileThumbLink")
                    // A payload with neither array is ignored; one with users but no chatData only
                    // grows the user list and never refreshes the adapter.
                    if (chatData != null || jsonUsers != null) {
                        if (jsonUsers != null) {
                            val jsonArrSize = jsonUsers.length()
                            // mPaperlength is set to the number of users in this payload, not the
                            // number of messages.
                            activity.mPaperlength = jsonArrSize
                            for (i in 0 until jsonArrSize) {
                                val string: JSONObject = jsonUsers.optJSONObject(i)
                                var id = string.optString("_id")
                                var userFullName = string.optString("userFullName")
                                var picName = string.optString("profilePicture")
                                // A picture name gets profilePicLink prefixed, e.g. "p.jpg" with
                                // link "L/" becomes "L/p.jpg"; an empty name stays empty rather
                                // than becoming the bare link.
                                if(picName!=null && picName.length>0){
                                    picName = profilePicLink + picName
                                }else{
                                    picName = ""
                                }
                                // Users are appended without clearing or de-duplicating, so the
                                // list grows with every payload.
                                activity.chatUserArrayList.add(ChatUserInfoModel(id, userFullName, picName) )
                            }
                        }
                        if (chatData != null) {
                            val jsonArrSize = chatData.length()
                            for (i in 0 until jsonArrSize) {

                                val string: JSONObject = chatData.optJSONObject(i)
                                var id = string.optString("_id")
                                var sender = string.optString("sender")
                                val file: JSONObject? = string.optJSONObject("file")
                                var fileName : String = ""
                                var mimeType : String = ""
                                var thumbFileLink : String = ""
                                // Messages without a file object keep an empty mimeType, fileName
                                // and thumbFileLink.
                                if(file != null) {
                                    mimeType = file.optString("mimeType")
                                    fileName = file.optString("name")
                                    thumbFileLink = file.optString("thumbnail")
                                    // For a video, thumbnail "t.png" and name "v.mp4" with thumb
                                    // link "T/" and file link "F/" become "T/t.png" and "F/v.mp4".
                                    if (mimeType.contains("video",true)) {
                                        thumbFileLink = thumbLink + thumbFileLink
                                        fileName = fileLink + fileName
                                    } else {
                                        // Any other file uses its own full link as the thumbnail,
                                        // e.g. "a.jpg" with link "F/" gives "F/a.jpg", while
                                        // fileName stays the bare name.
                                        thumbFileLink = fileLink + fileName
                                    }
                                }
                                var message = string.optString("message")
                                var updatedAt = string.optString("createdAt")
                                var groupId = ""
                                var createdAtString = ""
                                // createdAt becomes createdAtString in the "MMM d, yyyy - hh:mm a"
                                // pattern. The same instant, taken from the activity's
                                // getDateWithServerTimeStamp, is also rendered in the
                                // yyyy-MM-dd'T'HH:mm:ss pattern as groupId.
                                if(updatedAt!=null){
                                    val dateFormat: DateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                                    dateFormat.parse(updatedAt)
                                    val dateFormat2: DateFormat = SimpleDateFormat("MMM d, yyyy - hh:mm a")
                                    val dateWithServerTimeStamp = activity.getDateWithServerTimeStamp(updatedAt)
                                    val date1: String = dateFormat2.format(dateWithServerTimeStamp)
                                    createdAtString = date1
                                    groupId = dateFormat.format(dateWithServerTimeStamp)
                                }
                                var senderName = ""
                                var senderPic = ""

                                // Every user is checked with a case-insensitive id match and the
                                // loop never stops early, so a repeated id resolves to its last
                                // entry; an unknown sender keeps an empty name and picture.
                                for( item in activity.chatUserArrayList){
                                    if(item.userId.equals(sender, true)){
                                        senderName = item.userFullName
                                        senderPic = item.profilePicture
                                    }
                                }
                                if(file!=null) {
                                    if (mimeType.contains("video", true)) {
                                        // For videos the message text slot holds the full video
                                        // link instead of the message field.
                                        activity.chatArrayList.add(
                                            SingleChatModel(
                                                id,
                                                sender,
                                                fileName,
                                                createdAtString,
                                                senderName,
                                                senderPic,
                                                mimeType,
                                                thumbFileLink,
                                                groupId
                                            )
                                        )
                                    } else {
                                        // Non-video files keep the message text and carry their
                                        // file link only through thumbFileLink.
                                        activity.chatArrayList.add(
                                            SingleChatModel(
                                                id,
                                                sender,
                                                message,
                                                createdAtString,
                                                senderName,
                                                senderPic,
                                                mimeType,
                                                thumbFileLink,
                                                groupId
                                            )
                                        )
                                    }
                                }else{
                                    activity.chatArrayList.add(
                                        SingleChatModel(
                                            id,
                                            sender,
                                            message,
                                            createdAtString,
                                            senderName,
                                            senderPic,
                                            mimeType,
                                            thumbFileLink,
                                            groupId
                                        )
                                    )
                                }
                            }

                            // The whole accumulated list, not just this page, is re-sorted with
                            // the activity's StringDateComparator before the adapter is told
                            // everything changed.
                            if (chatData.length() > 0) {
                                Collections.sort(activity.chatArrayList, activity.StringDateComparator())
                                activity.messagesAdapter?.notifyItemInserted(activity.chatArrayList.size - 1)
                                activity.messagesAdapter?.notifyDataSetChanged()
                                // scrollToBottomFlag is consumed once: after one jump to the
                                // bottom it is cleared, so later pages keep the current position
                                // until the activity sets it again.
                                if (activity.scrollToBottomFlag == true) {
                                    activity.swipeRefreshFlag = true
                                    activity.scrollToBottom()
                                    activity.scrollToBottomFlag = false
                                }else{
                                    activity.swipeRefreshFlag = true
                                }

                            } else {
                                // An empty page sets swipeRefreshFlag false and only refreshes the
                                // adapter if earlier messages are already in the list.
                                activity.findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout).setRefreshing(false)
                                activity.swipeRefreshFlag = false
                                if(activity.chatArrayList.size>0){
                                    activity.messagesAdapter?.notifyDataSetChanged()
                                }
                            }
                        }
                    }
                } catch (e: JSONException) {
                    // Errors are only logged; entries added before the failure stay in the lists
                    // and the adapter is not notified.
                    Log.e(HubGroupChatActivity.TAG, e.message)
                } catch (e: IndexOutOfBoundsException) {
                    Log.e(HubGroupChatActivity.TAG, e.message)
                }
            }
        })
    }
}
