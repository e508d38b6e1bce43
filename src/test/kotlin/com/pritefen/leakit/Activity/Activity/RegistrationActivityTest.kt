/*
 * Drives a full sign-up from the login screen through to a first login. The test fills the
 * registration form, picks a birth date in the date dialog and submits. It then turns the mailed
 * activation link into a view intent for the splash screen, confirms the verified message and logs
 * in, expecting the map. Steps that depend on the server wait on the dialog text with Host.until
 * rather than assuming the text is already there.
 */
package com.pritefen.leakit.Activity.Activity

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import com.pritefen.leakit.Accounts
import com.pritefen.leakit.Activity.MapActivity
import com.pritefen.leakit.R
import com.pritefen.leakit.host.Host
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class RegistrationActivityTest {

    @Test
    fun aSignUpIsActivatedByTheMailedLinkAndThenLogsIn() {
        val email = "signup.activate@example.com"
        val registration = Host.follow(Host.launch().apply { findViewById<View>(R.id.createAccountFrameLayout).performClick() })
        assertEquals(RegistrationActivity::class.java, registration.javaClass)
        registration.findViewById<EditText>(R.id.fullNameTextInputEditText).setText("Sam Signup")
        registration.findViewById<EditText>(R.id.emailIdTextInputEditText).setText(email)
        registration.findViewById<EditText>(R.id.passwordTextInputEditText).setText("Secret#12")
        registration.findViewById<EditText>(R.id.confirmPasswordTextInputEditText).setText("Secret#12")
        // Tapping the birth-date field opens a DatePickerDialog. updateDate takes a zero-based
        // month, so (1990, 0, 15) means 15 January 1990.
        registration.findViewById<View>(R.id.dobTextView).performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply { updateDate(1990, 0, 15) }
            .getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling the main looper runs the work queued by the dialog's OK button, so the chosen
        // date is in the form before sign-up is pressed.
        shadowOf(Looper.getMainLooper()).idle()
        registration.findViewById<RadioButton>(R.id.radioMale).performClick()
        registration.findViewById<View>(R.id.signUpButton).performClick()
        // Both conditions must hold: the date dialog must no longer be the latest dialog, and the
        // latest dialog's text must mention "registered".
        Host.until { ShadowDialog.getLatestDialog() !is DatePickerDialog && Accounts.dialogText().contains("registered") }

        // Accounts.mailedLink is given the address and the "activation?token=" marker. The string
        // it returns becomes an ACTION_VIEW intent, the same kind a tapped email link produces.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse(Accounts.mailedLink(email, "activation?token=")))
        // Building SplashActivity with that intent and following it takes the deep-link path. The
        // next line checks for the verified-account string.
        Host.follow(Robolectric.buildActivity(SplashActivity::class.java, link).setup().get())
        assertEquals(registration.getString(R.string.accSuccessfullyVerifiedStr), Accounts.dialogText())
        Accounts.dialogOk()

        // The last check is that the newly activated account can log in and reaches MapActivity.
        assertEquals(MapActivity::class.java, Accounts.logIn(email).javaClass)
    }
}
