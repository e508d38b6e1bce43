package com.pritefen.leakit.InstagramApi

import android.content.Context
import android.os.Handler

/**
 * Stand-in for Instagram's OAuth sign-in and user API, which can't be reached here: authorize()
 * and fetchUserName() report failure through the listener, and no access token is ever held.
 */
class InstagramApp(context: Context, clientId: String, clientSecret: String, callbackUrl: String) {

    interface OAuthAuthenticationListener {
        fun onSuccess()

        fun onFail(error: String)
    }

    private var mListener: OAuthAuthenticationListener? = null
    var userInfo = HashMap<String, String>()
    /**
     * Never assigned in this class, so hasAccessToken stays false unless a caller sets it.
     */
    var tOken: String? = null

    fun setListener(listener: OAuthAuthenticationListener) {
        mListener = listener
    }

    fun hasAccessToken(): Boolean {
        return tOken != null
    }

    fun resetAccessToken() {
        tOken = null
        // A new map replaces the old one, so earlier references keep their old contents.
        userInfo = HashMap()
    }

    fun authorize() {
        // Reported at once on the caller's thread. With no listener set, nothing happens.
        mListener?.onFail(UNAVAILABLE)
    }

    fun fetchUserName(handler: Handler) {
        mListener?.onFail(UNAVAILABLE)
    }

    companion object {
        const val TAG_PROFILE_PICTURE = "profile_picture"
        const val TAG_USERNAME = "username"
        const val TAG_FOLLOWS = "follows"
        const val TAG_FOLLOWED_BY = "followed_by"
        const val WHAT_FINALIZE = 0
        private const val UNAVAILABLE = "Instagram sign-in is not available."
    }
}
