/*
 * Acts only while the fragment's onRoomGenerateFlag is set. It joins the group room over the
 * fragment's socket, requests earlier chat for the current page_number, scrolls to the bottom and
 * clears the flag. Later events of this kind then do nothing until the flag is set again.
 */
package com.pritefen.leakit.Fragment

import android.util.Log

import com.pritefen.leakit.Constants.Constant

import org.json.JSONException
import org.json.JSONObject

class OnRoomGenerateRunnable(
    private val listener: OnRoomGenerateListener,
    private val args: Array<out Any?>
) : Runnable {
    override fun run() {
        if(listener.fragment.onRoomGenerateFlag == true)
        {
            val data = args[0] as JSONObject
            try {
                val chatId = data.optString("chatId")

                if (listener.fragment != null && listener.fragment.mSocket != null) {
                    // Both emits use Constant.GROUP_CHAT_ID rather than the chatId from the
                    // payload, which is only logged.
                    listener.fragment.mSocket!!.emit(
                        "room join",
                        listener.fragment.getJsonRoomJoin(Constant.GROUP_CHAT_ID)
                    )
                    listener.fragment.mSocket!!.emit(
                        "prev chat", listener.fragment.getJsonPrevChat(
                            Constant.GROUP_CHAT_ID, listener.fragment.page_number.toString()
                        )
                    )
                }
                // Scrolling and clearing the flag still happen when mSocket is null.
                listener.fragment.scrollToBottom()

                Log.e("onRoomGenerate", chatId)
                listener.fragment.onRoomGenerateFlag = false
            } catch (e: JSONException) {
                Log.e(HubDetailsChatFragment.TAG, e.message)
                return
            }
        }
    }
}
