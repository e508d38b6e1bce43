package com.pritefen.leakit.Service

import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.FirebaseInstanceIdService
import com.pritefen.leakit.Constants.Constant
import com.pritefen.leakit.Helper.SharedPreferenceHelper

/**
 * Stores the FCM token it is given under SHARE_REFRESH_TOKEN / REFRESH_TOKEN; the next login sends it as fcmToken.
 */
class MyFirebaseInstanceIDService : FirebaseInstanceIdService() {

    override fun onTokenRefresh() {
        FirebaseInstanceId.getInstance().token?.let { sendRegistrationToServer(it) }
    }

    private fun sendRegistrationToServer(token: String) {
        SharedPreferenceHelper.addStringInSharedPreference(this, Constant.SHARE_REFRESH_TOKEN, Constant.REFRESH_TOKEN, token)
    }

    companion object {

        private val TAG = "FirebaseIDService"
    }
}
