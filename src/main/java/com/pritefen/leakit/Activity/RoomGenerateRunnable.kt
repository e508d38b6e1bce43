/*
 * Handles a room-generate event while the activity's onRoomGenerateFlag is set. It stores the
 * returned chatId, emits room join and then prev chat for that id and the current page_number,
 * scrolls to the bottom, and clears the flag so later events are ignored.
 */
package com.pritefen.leakit.Activity

import android.util.Log

import org.json.JSONException
import org.json.JSONObject

internal class RoomGenerateRunnable(private val listener: RoomGenerateListener, private val args: Array<out Any?>) : Runnable {

    override fun run() {
        if (listener.activity.onRoomGenerateFlag) {
            val data = args[0] as JSONObject
            try {
                val chatId = data.optString("chatId")
                listener.activity.chatIdStr = chatId

                // The join is sent before the history request, and both read the chatIdStr just
                // assigned. Each emit is skipped when mSocket is null.
                if (listener.activity.mSocket != null)
                    listener.activity.mSocket!!.emit("room join", listener.activity.getJsonRoomJoin(listener.activity.chatIdStr))

                if (listener.activity.mSocket != null)
                    listener.activity.mSocket!!.emit("prev chat", listener.activity.getJsonPrevChat(listener.activity.chatIdStr, listener.activity.page_number.toString()))

                listener.activity.scrollToBottom()
                Log.e("onRoomGenerate", chatId)
                // If the JSONException branch is taken instead, the flag stays set, so a later
                // room-generate event is processed again.
                listener.activity.onRoomGenerateFlag = false
            } catch (e: JSONException) {
                Log.e(HubGroupChatActivity.TAG, e.message)
                return
            }

        }
    }
}
