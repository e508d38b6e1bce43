package com.pritefen.leakit.Fragment

import com.pritefen.leakit.Adapter.ChatMessageAdapter
import com.pritefen.leakit.Model.SingleChatModel

/**
 * Tapping a chat item currently has no effect.
 */
open class ChatItemClickListener() : ChatMessageAdapter.ClickCallback {
    override fun onItemClick(selectedList: SingleChatModel) {
    }
}
