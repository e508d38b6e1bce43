/*
 * Drives the login screen end to end under Robolectric and checks which activity each sign-in
 * lands on. Email logins go through Accounts, which hands back the resulting screen. Facebook
 * logins put a JSON profile in LoginManager.account, launch the app through Host, click the
 * Facebook row and follow to the next screen. A wrong password must leave the user on
 * LoginActivity, with the server's message shown in a dialog.
 */
package com.pritefen.leakit.Activity

import android.view.View
import com.facebook.login.LoginManager
import com.pritefen.leakit.Accounts
import com.pritefen.leakit.Activity.Activity.LoginActivity
import com.pritefen.leakit.R
import com.pritefen.leakit.host.Host
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {

    @Test
    fun anActivatedAccountLogsInToTheMap() {
        // The account must exist first, because logIn is given only the email.
        Accounts.create("Ann Leaker", "ann@example.com")
        val screen = Accounts.logIn("ann@example.com")
        assertEquals(MapActivity::class.java, screen.javaClass)
    }

    @Test
    fun aFacebookLoginRegistersAndReachesTheMap() = facebookLoginReachesTheMap(
        """{"id":"fb-login-1","name":"Fred Book","email":"fred.book@example.com",
            "gender":"male","birthday":"01/15/1990","picture":{"data":{"url":"https://pic.example/fred.png"}}}""")

    /**
     * Same flow as the test above. Only the profile's name differs: it has a hyphen and no space.
     */
    @Test
    fun aFacebookNameWithAHyphenAndNoSpaceReachesTheMap() = facebookLoginReachesTheMap(
        """{"id":"fb-login-2","name":"Mary-Jane","email":"mary.jane@example.com",
            "gender":"female","birthday":"01/15/1990","picture":{"data":{"url":"https://pic.example/mary.png"}}}""")

    /** Signs in with the Facebook stand-in's [account] from the login screen. */
    private fun facebookLoginReachesTheMap(account: String) {
        // Set before launch so the login flow reads this profile. It is cleared in finally so
        // later tests never see it, even when an assertion fails.
        LoginManager.account = JSONObject(account)
        try {
            val login = Host.launch()
            login.findViewById<View>(R.id.fbLinearLayout).performClick()
            assertEquals(MapActivity::class.java, Host.follow(login, 3000).javaClass)
        } finally {
            LoginManager.account = null
        }
    }

    @Test
    fun aWrongPasswordShowsTheServersError() {
        Accounts.create("Wes Wrong", "wes.wrong@example.com")
        val screen = Accounts.logIn("wes.wrong@example.com", "Wrong#999")
        assertEquals(LoginActivity::class.java, screen.javaClass)
        // The dialog shows the server's message unchanged.
        assertEquals("Invalid email or password.", Accounts.dialogText())
    }
}
