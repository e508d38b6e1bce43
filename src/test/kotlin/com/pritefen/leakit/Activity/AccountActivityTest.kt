package com.pritefen.leakit.Activity

import android.view.View
import com.pritefen.leakit.Accounts
import com.pritefen.leakit.Activity.Activity.LoginActivity
import com.pritefen.leakit.R
import com.pritefen.leakit.host.Host
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AccountActivityTest {

    @Test
    fun theDrawerOpensTheContactAndPolicyScreens() {
        Accounts.create("Cora Contact", "cora@example.com")
        val map = Accounts.logIn("cora@example.com")
        map.findViewById<View>(R.id.contactLinearLayout).performClick()
        // The contact screen opens from the map itself, so the policy entry below is still tapped
        // on the same map.
        assertEquals(ContactUsActivity::class.java, Host.follow(map, 300).javaClass)
        map.findViewById<View>(R.id.policyLinearLayout).performClick()
        assertEquals(PolicyActivity::class.java, Host.follow(map, 300).javaClass)
    }

    @Test
    fun loggingOutFromTheDrawerReturnsToLogin() {
        Accounts.create("Lou Logout", "lou.logout@example.com")
        val map = Accounts.logIn("lou.logout@example.com")
        map.findViewById<View>(R.id.hamburgerImageView).performClick()
        map.findViewById<View>(R.id.logoutLinearLayout).performClick()
        // The logout is confirmed in a dialog before the screen changes.
        Accounts.dialogOk()
        assertEquals(LoginActivity::class.java, Host.follow(map).javaClass)
        // A fresh launch also lands on login, which shows the logout cleared the stored login as
        // well as leaving the screen.
        assertEquals(LoginActivity::class.java, Host.launch().javaClass)
    }
}
