/*
 * When a chat item is clicked, saves the selected message's sender name, picture and id under
 * LEAKERS_DETAILS_SHARE, with the follow status set to "false", and then opens
 * LeakersDetailsActivity. The work is posted to a Handler built on the current thread's looper, so
 * it runs on a later turn of that loop rather than inside the adapter's callback.
 */
package com.pritefen.leakit.Activity

import android.content.Intent
import android.os.Handler
import com.pritefen.leakit.Adapter.ChatMessageAdapter
import com.pritefen.leakit.Constants.Constant
import com.pritefen.leakit.Helper.SharedPreferenceHelper
import com.pritefen.leakit.Model.SingleChatModel

open class ChatItemClickCallback(private val activity: ChatLoginActivity) : ChatMessageAdapter.ClickCallback {
    override fun onItemClick(selectedList: SingleChatModel?) {
        Handler().post(object : Runnable {
            override fun run() {
                val sharedPreferenceHelper = SharedPreferenceHelper
                // A null selectedList stores null for the name, picture and id; the follow status
                // is still written as "false".
                sharedPreferenceHelper.addStringInSharedPreference(activity, Constant.LEAKERS_DETAILS_SHARE, Constant.LEAKER_NAME, selectedList?.userFullName)
                sharedPreferenceHelper.addStringInSharedPreference(activity, Constant.LEAKERS_DETAILS_SHARE, Constant.LEAKER_PIC, selectedList?.profilePicture)
                sharedPreferenceHelper.addStringInSharedPreference(activity, Constant.LEAKERS_DETAILS_SHARE, Constant.LEAKER_ID, selectedList?.senderId)
                sharedPreferenceHelper.addStringInSharedPreference(activity, Constant.LEAKERS_DETAILS_SHARE, Constant.LEAKER_FOLLOW_STATUS, "false")
                activity
                        .startActivity(Intent(activity,
                                LeakersDetailsActivity::class.java))
            }
        })
    }
}
