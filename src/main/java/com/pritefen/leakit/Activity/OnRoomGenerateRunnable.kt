/*
 * Handles the room-generate reply once. While onRoomGenerateFlag is set, it stores the chatId on
 * the activity and in Constant.CHAT_LOGIN_ID, joins that room and requests the previous chat for
 * the current page_number. It then clears the flag, so later replies are ignored.
 */
package com.pritefen.leakit.Activity

import android.util.Log
import com.pritefen.leakit.Constants.Constant
import org.json.JSONException
import org.json.JSONObject

internal class OnRoomGenerateRunnable(private val activity: ChatLoginActivity, private val args: Array<out Any?>) : Runnable {
    override fun run() {
        if (activity.onRoomGenerateFlag) {
            val data = args[0] as JSONObject

            try {
                val chatId = data.optString("chatId")

                activity.chatIdStr=chatId
                Constant.CHAT_LOGIN_ID = chatId

                // The join is emitted before the prev chat request, and both use the stored
                // chatIdStr; nothing is sent if mSocket is null.
                activity.mSocket?.emit("room join", activity.getJsonRoomJoin(activity.chatIdStr))

                activity.mSocket?.emit("prev chat", activity.getJsonPrevChat(activity.chatIdStr, activity.page_number.toString()))

                activity.scrollToBottom()
                
                Log.e("onRoomGenerate", chatId)

                activity.onRoomGenerateFlag=false
            } catch (e: JSONException) {
                Log.e(ChatLoginActivity.TAG, e.message)
            }

        }


    }

}
