/*
 * Tests the social linking screen, reached from the profile. Each test registers another user
 * through the social sign-up call and signs the current user in to Twitter or Facebook by setting
 * the static TwitterAuthClient.account or LoginManager.account. It then opens the contacts screen
 * and waits for the other user's name to appear. Each test clears the static account it set in a
 * finally block, so that account does not carry over into later tests.
 */
package com.pritefen.leakit.Activity

import android.app.Activity
import android.view.View
import android.widget.CheckBox
import com.facebook.login.LoginManager
import com.pritefen.leakit.Accounts
import com.pritefen.leakit.Constants.Constant
import com.pritefen.leakit.Helper.RetrofitUtil
import com.pritefen.leakit.Helper.SharedPreferenceHelper
import com.pritefen.leakit.R
import com.pritefen.leakit.host.Host
import com.twitter.sdk.android.core.TwitterAuthToken
import com.twitter.sdk.android.core.TwitterSession
import com.twitter.sdk.android.core.identity.TwitterAuthClient
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SocialMediaActivityTest {

    /** Another user who signed up through [loginType] ("F" Facebook, "T" Twitter) on their own device. */
    private fun socialUser(loginType: String, id: String, name: String, email: String) {
        RetrofitUtil.retrofit(Constant.BASE_URL).RegViaFb(id, loginType, name, email, "", "", "", "", "01/15/1990", "Female",
                "other-device", "A", "").execute()
    }

    /** From the map to the social links screen: the profile's "Link social" card. */
    private fun socialLinks(map: Activity): Activity {
        // The profile is opened from the map, and its link social card leads to a screen whose
        // class is checked.
        map.findViewById<View>(R.id.profileLinearLayout).performClick()
        val profile = Host.follow(map, 1000)
        profile.findViewById<View>(R.id.linkSocialCardView).performClick()
        return Host.follow(profile, 500).also { assertEquals(SocialMediaActivity::class.java, it.javaClass) }
    }

    @Test
    fun linkingTwitterListsTheTwitterFriendsTheServerAnswersAndSelectAllSelectsThem() {
        Accounts.create("Tom Linker", "tom.linker@example.com")
        socialUser("T", "tw-tina", "Tina Tweeter", "tina.tweeter@example.com")
        // The Twitter link button uses this session, so it is set before the tap.
        TwitterAuthClient.account = TwitterSession(TwitterAuthToken("tw-token-tom", "tw-secret-tom"), 7001L, "tomlinker")
        try {
            val social = socialLinks(Accounts.logIn("tom.linker@example.com"))
            social.findViewById<View>(R.id.twSocialLinkButton).performClick()
            val contacts = Host.follow(social, 500)
            assertEquals(ContactActivity::class.java, contacts.javaClass)
            assertTrue(Host.until { Host.texts(contacts).any { it.contains("Tina Tweeter") } })
            // Select all must also check the checkbox of row 0, and the show button then toasts
            // the selected names.
            contacts.findViewById<View>(R.id.checkboxAll).performClick()
            assertTrue(Accounts.row(contacts, R.id.my_recycler_view, 0).findViewById<CheckBox>(R.id.contactCheckBox).isChecked)
            contacts.findViewById<View>(R.id.btnShow).performClick()
            assertTrue(ShadowToast.getTextOfLatestToast().contains("Tina Tweeter"))
        } finally {
            TwitterAuthClient.account = null
        }
    }

    @Test
    fun aFacebookSignUpKeepsItsPictureAndLinkingFacebookListsTheFacebookFriends() {
        socialUser("F", "fb-fiona", "Fiona Friend", "fiona.friend@example.com")
        // Facebook sign-in reads this profile JSON, including the picture URL checked below.
        LoginManager.account = JSONObject("""{"id":"fb-felix","name":"Felix Linker","email":"felix.linker@example.com",
            "gender":"male","birthday":"01/15/1990","picture":{"data":{"url":"https://pic.example/felix.png"}}}""")
        try {
            val login = Host.launch()
            // Signing in with Facebook from the freshly launched login screen leads to the map.
            login.findViewById<View>(R.id.fbLinearLayout).performClick()
            val map = Host.follow(login, 3000)
            // The stored user picture must end with the profile's picture URL.
            assertTrue(SharedPreferenceHelper.getStringFromSharedPrefernce(map, Constant.SHARE_LOGIN_DETAILS,
                    Constant.LOGIN_SHARE_USER_PIC).endsWith("https://pic.example/felix.png"))
            val social = socialLinks(map)
            social.findViewById<View>(R.id.fbSocialLinkButton).performClick()
            val contacts = Host.follow(social, 500)
            assertEquals(ContactActivity::class.java, contacts.javaClass)
            assertTrue(Host.until { Host.texts(contacts).any { it.contains("Fiona Friend") } })
        } finally {
            LoginManager.account = null
        }
    }
}
