/*
 * Parses a chat-history socket payload on the UI thread and merges it into the fragment's lists.
 * It stops the refresh spinner, turns each userData entry into a ChatUserInfoModel appended to
 * chatUserArrayList, then turns each chatData entry into a SingleChatModel whose sender name and
 * picture come from that list. Finally it sorts chatArrayList with the fragment's
 * StringDateComparator and refreshes messagesAdapter. swipeRefreshFlag records whether the page
 * held messages, and scrollToBottomFlag makes one non-empty page scroll to the bottom once.
 */
package com.pritefen.leakit.Fragment

import android.util.Log
import com.pritefen.leakit.Activity.ChatLoginActivity
import com.pritefen.leakit.Model.ChatUserInfoModel
import com.pritefen.leakit.Model.SingleChatModel
import java.text.SimpleDateFormat
import java.util.Collections
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

internal class OnChatPrevRunnable(private val listener: OnChatPrevListener, private val args: Array<out Any>) : Runnable {

    override fun run() {
        listener.fragment.mSwipeRefreshLayout?.isRefreshing = false
        // Expects the first socket argument to be a JSONObject; this cast runs before the try
        // below.
        val data = args[0] as JSONObject
        Log.e("onChatPrev", data.toString())
        try {
            var chatArray: JSONArray? = null
            var userArray: JSONArray? = null
            // optJSONArray gives null for a missing or non-array key, so the matching block below
            // is skipped.
            chatArray = data.optJSONArray("chatData")
            userArray = data.optJSONArray("userData")
            // optString gives "" for missing keys, so a missing prefix leaves the bare file or
            // picture name.
            val userProfilePicLink = data.optString("profilePicLink")
            val chatFileLink = data.optString("chatFileLink")
            val chatThumbLink = data.optString("chatFileThumbLink")
            var serverDate = ""
            var fileName = ""
            var fileType = ""
            var thumbName = ""
            var senderChatUserName: String = ""
            var senderId: String = ""
            var senderUserProfilePicture: String = ""
            var chatId: String = ""
            var chatContent: String = ""
            var dateChatTime: String = ""
            var dateChatTimeOrder: String = ""

            if (userArray != null) {
                // mPaperlength is set to the number of users in this payload, not to a running
                // total.
                listener.fragment.mPaperlength = userArray.length()
                for (j in 0 until userArray.length()) {
                    val jUser = userArray.optJSONObject(j)
                    /* Saving chat user details*/
                    val userId = jUser.optString("_id")
                    val userFullName = jUser.optString("userFullName")
                    val profilePicture = jUser.optString("profilePicture")

                    var profilePictureUrl = ""
                    // The picture URL is prefix plus file name, e.g. "p/" and "a.jpg" give
                    // "p/a.jpg"; an empty name keeps the URL empty.
                    if (profilePicture != null && profilePicture.length > 0) {
                        profilePictureUrl = userProfilePicLink + profilePicture
                    }
                    // Users are appended without checking for duplicates, so a user sent in
                    // several payloads is listed more than once.
                    listener.fragment.chatUserArrayList.add(
                            ChatUserInfoModel(userId, userFullName, profilePictureUrl)
                    )
                }
            }

            if (chatArray != null) {
                for (i in 0 until chatArray.length()) {
                    val paperArray = chatArray.optJSONObject(i)
                    /* Setting all chat details  */
                    chatId = paperArray.optString("_id")
                    senderId = paperArray.optString("sender")
                    var filePaperChatObj: JSONObject? = paperArray.optJSONObject("file")

                    // Every file's name gets the chatFileLink prefix; only videos also get the
                    // chatThumbLink prefix on the thumbnail.
                    if (filePaperChatObj != null) {
                        fileType = filePaperChatObj.optString("mimeType")
                        fileName = filePaperChatObj.optString("name")
                        thumbName = filePaperChatObj.optString("thumbnail")
                        if (fileType.contains("video", ignoreCase = true)) {
                            thumbName = chatThumbLink + thumbName
                            fileName = chatFileLink + fileName
                        } else {
                            fileName = chatFileLink + fileName
                        }
                    } else {
                        // thumbName is not cleared here, but it is read only in the video branch,
                        // where it was just set.
                        fileType = ""
                        fileName = ""
                    }

                    chatContent = paperArray.optString("message")
                    serverDate = paperArray.optString("createdAt")
                    val chatTime = listener.fragment.getDateWithServerTimeStamp(serverDate)
                    val sourceDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                    val date = sourceDateFormat.parse(serverDate)

                    val date_format = SimpleDateFormat("MMM d, yyyy")
                    var sdf4 = SimpleDateFormat("EEE, hh:mm a")
                    dateChatTime = date_format.format(date)
                    // dateChatTimeStr is the display text such as "Mon, 03:05 PM";
                    // dateChatTimeOrder is the same instant as a yyyy-MM-dd'T'HH:mm:ss string,
                    // stored as the model's last argument.
                    val dateChatTimeStr = sdf4.format(chatTime)
                    val sdf5 = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                    dateChatTimeOrder = sdf5.format(chatTime)

                    // Adding required user details
                    senderChatUserName = ""
                    senderUserProfilePicture = ""
                    // Case-insensitive id match over all users with no break, so with duplicate
                    // ids the last entry wins.
                    for (k in listener.fragment.chatUserArrayList) {
                        if (k.userId.equals(senderId, ignoreCase = true)) {
                            senderChatUserName = k.userFullName
                            senderUserProfilePicture = k.profilePicture
                        }
                    }
                    // Videos store the file URL in place of the text and the thumbnail URL as the
                    // eighth argument; other files keep the text and store the file URL there;
                    // plain messages have empty type and name.
                    if (filePaperChatObj != null) {
                        if (fileType.contains("video", ignoreCase = true)) {
                            listener.fragment.chatArrayList.add(SingleChatModel(chatId, senderId, fileName, dateChatTimeStr,
                                    senderChatUserName, senderUserProfilePicture, fileType, thumbName, dateChatTimeOrder))
                        } else {
                            listener.fragment.chatArrayList.add(SingleChatModel(chatId, senderId, chatContent, dateChatTimeStr,
                                    senderChatUserName, senderUserProfilePicture, fileType, fileName, dateChatTimeOrder))
                        }

                    } else {
                        listener.fragment.chatArrayList.add(SingleChatModel(chatId, senderId, chatContent, dateChatTimeStr,
                                senderChatUserName, senderUserProfilePicture, fileType, fileName, dateChatTimeOrder))
                    }
                }

                try {
                    // A non-empty page re-sorts the whole list, including earlier messages, so the
                    // new messages take their place by date before the adapter is refreshed.
                    if (chatArray.length() > 0) {
                        Collections.sort(listener.fragment.chatArrayList, listener.fragment.StringDateComparator())
                        // This branch runs only after at least one message was added, so size - 1
                        // is at least 0.
                        listener.fragment.messagesAdapter?.notifyItemInserted(listener.fragment.chatArrayList!!.size - 1)
                        listener.fragment.messagesAdapter?.notifyDataSetChanged()
                        listener.fragment.swipeRefreshFlag = true;
                        // The flag is cleared after one scroll, so later pages keep the user's
                        // scroll position.
                        if (listener.fragment.scrollToBottomFlag) {
                            listener.fragment.scrollToBottom()
                            listener.fragment.scrollToBottomFlag = false
                        }
                    } else {
                        // An empty page marks swipeRefreshFlag false and refreshes the adapter
                        // only when messages are already shown.
                        listener.fragment.mSwipeRefreshLayout?.isRefreshing = false
                        listener.fragment.swipeRefreshFlag = false;
                        if (listener.fragment!!.chatArrayList.size > 0) {
                            listener.fragment.messagesAdapter?.notifyDataSetChanged()
                        }

                    }
                } catch (e: JSONException) {
                    Log.e(ChatLoginActivity.TAG, e.message)
                } catch (e: IndexOutOfBoundsException) {
                    Log.e(ChatLoginActivity.TAG, e.message)
                }
            }

        } catch (e: JSONException) {
            // A JSON or index error ends parsing; entries added before it stay in the lists, and
            // the sort and notify steps are skipped.
            Log.e(ChatLoginActivity.TAG, e.message)
        } catch (e: IndexOutOfBoundsException) {
            Log.e(ChatLoginActivity.TAG, e.message)
        }
    }

}
