package com.pritefen.leakit.Fragment

import com.pritefen.leakit.Adapter.ChatMessageAdapter
import com.pritefen.leakit.Model.SingleChatModel

/**
 * A tap on a sender's picture goes to onClickUserImage and a tap on a message's photo to
 * onClickMediaImage; both do nothing unless overridden.
 */
open class ChatItemClickListener() : ChatMessageAdapter.ClickCallback {
    override fun onItemClick(selectedList: SingleChatModel) {
        onClickUserImage(selectedList.profilePicture)
    }

    override fun onContentItemClick(selectedList: SingleChatModel, callFrom: String) {
        onClickMediaImage(selectedList.fileName)
    }

    open fun onClickUserImage(userImage: String?) {
    }

    open fun onClickMediaImage(mediaImage: String?) {
    }
}
