/*
 * Tests password recovery end to end. The login screen's forgot link opens the request form, and
 * the mailed reset link is fed to ResetPasswordActivity as a view intent. A new password is then
 * set and confirmed, and logging in with it must reach the map. Each server step waits on the
 * dialog text before the test continues.
 */
package com.pritefen.leakit.Activity

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import com.pritefen.leakit.Accounts
import com.pritefen.leakit.R
import com.pritefen.leakit.host.Host
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ForgotPasswordActivityTest {

    @Test
    fun theMailedResetLinkSetsAPasswordThatLogsIn() {
        val email = "forgot.reset@example.com"
        Accounts.create("Fay Forgetful", email)
        // The forgot-password link is tapped on the launched screen, and the activity it starts is
        // followed.
        val forgot = Host.follow(Host.launch().apply { findViewById<View>(R.id.forgotPasswordTextView).performClick() })
        assertEquals(ForgotPasswordActivity::class.java, forgot.javaClass)
        forgot.findViewById<EditText>(R.id.emailAddressTextInputEditText).setText(email)
        forgot.findViewById<View>(R.id.resetPasswordButton).performClick()
        Host.until { Accounts.dialogText().contains("reset your password") }

        // The "token=" marker picks out the reset link in the mail sent to this address.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse(Accounts.mailedLink(email, "token=")))
        // ResetPasswordActivity is built directly with the link rather than reached through the
        // splash screen.
        val reset = Robolectric.buildActivity(ResetPasswordActivity::class.java, link).setup().get()
        reset.findViewById<EditText>(R.id.passwordTextInputEditText).setText("Newer#345")
        reset.findViewById<EditText>(R.id.confirmPasswordTextInputEditText).setText("Newer#345")
        reset.findViewById<View>(R.id.resetPasswordButton).performClick()
        Host.until { Accounts.dialogText().contains("has been reset") }
        Accounts.dialogOk()

        // Logging in with the new password must reach MapActivity.
        assertEquals(MapActivity::class.java, Accounts.logIn(email, "Newer#345").javaClass)
    }
}
