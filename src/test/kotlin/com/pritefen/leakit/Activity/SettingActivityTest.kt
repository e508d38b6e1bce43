/*
 * Changes the password from the settings screen and proves the change on the server. After logging
 * in, the test fills the old, new and confirm fields and submits. It waits for the confirmation
 * dialog, then logs in directly against the server with the new password. "Secret#12" is the
 * password other tests also use with serverLogin for accounts made by Accounts.create.
 */
package com.pritefen.leakit.Activity

import android.view.View
import android.widget.EditText
import com.pritefen.leakit.Accounts
import com.pritefen.leakit.R
import com.pritefen.leakit.host.Host
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingActivityTest {

    @Test
    fun changingThePasswordMakesTheNewOneLogIn() {
        val email = "sid.setting@example.com"
        Accounts.create("Sid Setting", email)
        val map = Accounts.logIn(email)
        map.findViewById<View>(R.id.settingLinearLayout).performClick()
        val setting = Host.follow(map, 500)
        assertEquals(SettingActivity::class.java, setting.javaClass)
        setting.findViewById<EditText>(R.id.oldPasswordTextInputEditText).setText("Secret#12")
        setting.findViewById<EditText>(R.id.passwordTextInputEditText).setText("Changed#34")
        setting.findViewById<EditText>(R.id.confirmPasswordTextInputEditText).setText("Changed#34")
        setting.findViewById<View>(R.id.changePasswordButton).performClick()
        // The result of until is not asserted. The exact dialog-text check below fails if the
        // dialog never appeared.
        Host.until { Accounts.dialogText().contains("changed") }

        assertEquals("Your password has been changed.", Accounts.dialogText())
        // A direct server login with the new password must return a "success" status.
        assertEquals("success", Accounts.serverLogin(email, "Changed#34").optString("status"))
    }
}
