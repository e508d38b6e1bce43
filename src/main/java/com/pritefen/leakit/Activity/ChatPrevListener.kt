/*
 * Handles a socket event that carries chat history. On the UI thread it stops the refresh spinner,
 * turns the payload's userData into ChatUserInfoModel entries and its chatData into
 * SingleChatModel entries on the activity's lists, then sorts the messages and refreshes the
 * adapter. Users are read before chats because each message looks up its sender's name and picture
 * in chatUserArrayList. Whether the page had any messages sets swipeRefreshFlag, and
 * scrollToBottomFlag allows one scroll to the bottom. JSON and index errors are only logged.
 */
package com.pritefen.leakit.Activity

import android.util.Log
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.pritefen.leakit.Model.ChatUserInfoModel
import com.pritefen.leakit.Model.SingleChatModel
import com.pritefen.leakit.R
import io.socket.emitter.Emitter
import java.text.SimpleDateFormat
import java.util.Collections
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class ChatPrevListener(private val activity: ChatLoginActivity) : Emitter.Listener {
    override fun call(vararg args: Any?) {
        // runOnUiThread moves all of the work onto the main thread, where the views, the shared
        // lists and the adapter are changed.
        activity.runOnUiThread(object : Runnable {
            override fun run() {
                val mSwipeRefreshLayout = activity.findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout)
                mSwipeRefreshLayout.isRefreshing = false
                // Only the first event argument is read, and it must be a JSONObject.
                val data = args[0] as JSONObject
                Log.e("onChatPrev", data.toString())
                val chatArray: JSONArray?
                val userArray: JSONArray?
                try {
                    // optJSONArray returns null when a key is missing or does not hold an array,
                    // so that section is skipped by the null checks below instead of throwing.
                    chatArray = data.optJSONArray("chatData")
                    userArray = data.optJSONArray("userData")
                    // Base links that are prepended to the relative names for profile pictures,
                    // chat files and video thumbnails.
                    val profilePicLink = data.optString("profilePicLink")
                    val chatFileLink = data.optString("chatFileLink")
                    val chatFileThumbLink = data.optString("chatFileThumbLink")
                    if (userArray != null) {
                        // mPaperlength records how many users this page carried.
                        activity.mPaperlength=userArray.length()
                        // Users are appended and never cleared here, so users from earlier pages
                        // stay available for sender lookup.
                        for (i in 0..userArray.length() - 1) {
                            val userJson = userArray.optJSONObject(i)
                            val userId = userJson.optString("_id")
                            val userFullName = userJson.optString("userFullName")
                            val profilePicture = userJson.optString("profilePicture")
                            var finalprofilePicLink = ""
                            // A user without a picture keeps an empty link rather than the bare
                            // base link; for example, base/ plus a.jpg gives base/a.jpg.
                            if (profilePicture != null && profilePicture.length > 0)
                                finalprofilePicLink = profilePicLink + profilePicture
                            activity.chatUserArrayList.add(ChatUserInfoModel(userId, userFullName, finalprofilePicLink))
                        }
                    }
                    if (chatArray != null) {
                        for (i in 0..chatArray.length() - 1) {
                            val chatJson = chatArray.optJSONObject(i)
                            // Every field starts empty, so a message without a file keeps a blank
                            // mimeType and blank paths.
                            var senderId = ""
                            var message = ""
                            var createdAt = ""
                            var time = ""
                            var mimeType = ""
                            var localpath = ""
                            var thumbpath = ""
                            var date = ""
                            var c_id = ""
                            c_id = chatJson.optString("_id")
                            senderId = chatJson.optString("sender")
                            val fileJSONObject = chatJson.optJSONObject("file")
                            if (fileJSONObject!=null) {
                                mimeType = fileJSONObject.optString("mimeType")
                                localpath = fileJSONObject.optString("name")
                                thumbpath = fileJSONObject.optString("thumbnail")
                                // Both branches prefix the file name with chatFileLink; only a
                                // video also gets its thumbnail name prefixed with
                                // chatFileThumbLink.
                                if (mimeType.contains("video", ignoreCase = true)) {
                                    thumbpath = chatFileThumbLink + thumbpath
                                    localpath = chatFileLink + localpath
                                }
                                else {
                                    localpath = chatFileLink + localpath
                                }
                            }
                            message = chatJson.optString("message")
                            createdAt = chatJson.optString("createdAt")
                            if (createdAt != null) {
                                // The timestamp is converted through getDateWithServerTimeStamp
                                // and then written twice: time uses the display pattern "MMM d,
                                // yyyy - hh:mm a", and date uses the same pattern the server sent.
                                val chatDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                                val mDate = chatDateFormat.parse(createdAt)
                                val simpleDateFormat = SimpleDateFormat("MMM d, yyyy - hh:mm a")
                                val expiryDatewithtimezone = activity.getDateWithServerTimeStamp(createdAt)
                                time = simpleDateFormat.format(expiryDatewithtimezone)
                                date = chatDateFormat.format(expiryDatewithtimezone)
                            }
                            var userFullName = ""
                            var profilePicture = ""
                            // Every user is scanned without breaking early, so if several entries
                            // match the sender id (case-insensitively) the last one wins; a sender
                            // with no match keeps an empty name and picture.
                            for (j in 0..activity.chatUserArrayList.size - 1) {
                                if (activity.chatUserArrayList.get(j).userId.equals(senderId, ignoreCase = true)) {
                                    userFullName = activity.chatUserArrayList.get(j).userFullName
                                    profilePicture = activity.chatUserArrayList.get(j).profilePicture
                                }
                            }
                            // For a video, the message slot holds the full file link and the last
                            // path slot holds the thumbnail link. Other files keep the text
                            // message and put the file link last. Plain messages keep their text
                            // with an empty mimeType and path.
                            if (fileJSONObject!=null) {
                                if (mimeType.contains("video", ignoreCase = true))
                                    activity.chatArrayList.add(SingleChatModel(c_id, senderId, localpath, time, userFullName, profilePicture, mimeType, thumbpath, date))
                                else
                                    activity.chatArrayList.add(SingleChatModel(c_id, senderId, message, time, userFullName, profilePicture, mimeType, localpath, date))
                            }
                            else
                                activity.chatArrayList.add(SingleChatModel(c_id, senderId, message, time, userFullName, profilePicture, mimeType, localpath, date))
                        }
                        // The sort reorders the whole list, older pages included, using the
                        // activity's StringDateComparator.
                        if (chatArray.length() > 0) {
                            Collections.sort(activity.chatArrayList, activity.StringDateComparator())
                            if (activity.messagesAdapter != null)
                                activity.messagesAdapter?.notifyItemInserted(activity.chatArrayList.size - 1)
                            activity.messagesAdapter?.notifyDataSetChanged()
                            // swipeRefreshFlag records whether the last page brought any messages:
                            // true here, false in the empty branch.
                            activity.swipeRefreshFlag = true
                            // The flag is cleared after one scroll, so only the first non-empty
                            // page after it is set scrolls to the bottom.
                            if (activity.scrollToBottomFlag) {
                                activity.scrollToBottom()
                                activity.scrollToBottomFlag = false
                            }
                        }
                        else {
                            activity.findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout).isRefreshing = false
                            activity.swipeRefreshFlag = false
                            if (activity.chatArrayList.size > 0)
                                activity.messagesAdapter?.notifyDataSetChanged()
                        }
                        // The progress dialog is hidden only when chatData is present; a payload
                        // without it leaves the dialog as it is.
                        activity.hideProgressDialog()
                    }
                } catch (e: JSONException) {
                    Log.e(ChatLoginActivity.TAG, e.message)
                }
                catch(e: IndexOutOfBoundsException){
                    Log.e(ChatLoginActivity.TAG, e.message)
                }
            }
        })
    }
}
