package com.pritefen.leakit.Activity

import android.net.Uri
import android.os.Bundle
import com.pritefen.leakit.Constants.Constant
import kotlinx.android.synthetic.main.activity_chat_login.*

/**
 * The hub's group chat, opened from HubDetailsActivity. It shares ChatLoginActivity's members, so the chat
 * listeners typed to ChatLoginActivity serve both screens; its room is the hub's chat (Constant.GROUP_CHAT_ID)
 * and its header the hub's name and image, which HubDetailsActivity leaves in Constant.
 */
class HubGroupChatActivity : ChatLoginActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        otherUserNameTextView.text = Constant.CHAT_HUB_NAME
        otherUserSimpleDraweeView.setImageURI(Uri.parse(Constant.CHAT_HUB_IMAGE))
    }

    override fun requestRoom() {
        // The room id comes from Constant instead of a generated room, so onRoomGenerateFlag is
        // cleared. The room is then joined and its earlier messages asked for from page_number.
        onRoomGenerateFlag = false
        chatIdStr = Constant.GROUP_CHAT_ID
        mSocket?.emit("room join", getJsonRoomJoin(chatIdStr))
        mSocket?.emit("prev chat", getJsonPrevChat(chatIdStr, page_number.toString()))
    }

    companion object {

        val TAG = HubGroupChatActivity::class.java.simpleName
    }
}
