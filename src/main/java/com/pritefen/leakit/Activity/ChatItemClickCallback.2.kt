/*
 * When a chat message is tapped, its sender's name, picture and id are written to the
 * LEAKERS_DETAILS_SHARE preferences and the follow status there is reset to "false".
 * LeakersDetailsActivity is then started, after all four values are stored.
 */
package com.pritefen.leakit.Activity

import android.content.Intent
import android.os.Handler

import com.pritefen.leakit.Adapter.ChatMessageAdapter
import com.pritefen.leakit.Constants.Constant
import com.pritefen.leakit.Helper.SharedPreferenceHelper
import com.pritefen.leakit.Model.SingleChatModel

internal class ChatItemClickCallback(private val activity: HubGroupChatActivity) : ChatMessageAdapter.ClickCallback {

    override fun onItemClick(selectedList: SingleChatModel?) {

        // Handler() binds to the current thread's looper, so this work runs after the current
        // click dispatch returns; a null selection stores null for name, picture and id.
        Handler().post {
            SharedPreferenceHelper.addStringInSharedPreference(
                activity, Constant.LEAKERS_DETAILS_SHARE,
                Constant.LEAKER_NAME, selectedList?.userFullName
            )
            SharedPreferenceHelper.addStringInSharedPreference(
                activity, Constant.LEAKERS_DETAILS_SHARE,
                Constant.LEAKER_PIC, selectedList?.profilePicture
            )
            SharedPreferenceHelper.addStringInSharedPreference(
                activity, Constant.LEAKERS_DETAILS_SHARE,
                Constant.LEAKER_ID, selectedList?.senderId
            )
            SharedPreferenceHelper.addStringInSharedPreference(
                activity, Constant.LEAKERS_DETAILS_SHARE,
                Constant.LEAKER_FOLLOW_STATUS, "false"
            )
            activity.startActivity(Intent(activity, LeakersDetailsActivity::class.java))
        }

    }
}
