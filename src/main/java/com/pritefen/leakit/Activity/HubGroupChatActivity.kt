package com.pritefen.leakit.Activity

/**
 * The hub's group chat, opened from HubDetailsActivity. It shares ChatLoginActivity's members, so the chat
 * listeners typed to ChatLoginActivity serve both screens.
 */
class HubGroupChatActivity : ChatLoginActivity() {

    companion object {

        val TAG = HubGroupChatActivity::class.java.simpleName
    }
}
