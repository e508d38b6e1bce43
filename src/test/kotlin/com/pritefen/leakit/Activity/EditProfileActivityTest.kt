/*
 * Goes from the map to the profile, then its preview, then the edit screen. There it renames the
 * user and confirms the success dialog. The new name is then checked on the screen shown
 * afterwards and in a fresh server login. The birth-date check shows that saving the new name
 * keeps the stored date.
 */
package com.pritefen.leakit.Activity

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.pritefen.leakit.Accounts
import com.pritefen.leakit.R
import com.pritefen.leakit.host.Host
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EditProfileActivityTest {

    @Test
    fun editingTheProfileSavesTheName() {
        val email = "eve.edit@example.com"
        Accounts.create("Eve Edit", email)
        val map = Accounts.logIn(email)
        map.findViewById<View>(R.id.profileLinearLayout).performClick()
        val profile = Host.follow(map, 1000)
        profile.findViewById<View>(R.id.profilePreviewLayout).performClick()
        val preview = Host.follow(profile, 1000)
        preview.findViewById<View>(R.id.editProfileButton).performClick()
        val edit = Host.follow(preview, 1000)
        assertEquals(EditProfileActivity::class.java, edit.javaClass)
        edit.findViewById<EditText>(R.id.fullNameTextInputEditText).setText("Eve Edited")
        edit.findViewById<View>(R.id.updateProfileLinearLayout).performClick()
        // The dialog text awaited is profilePhotoSuccessfullyUpdatedStr, even though only the name
        // changed.
        Host.until { Accounts.dialogText() == edit.getString(R.string.profilePhotoSuccessfullyUpdatedStr) }
        Accounts.dialogOk()

        // The screen reached after OK must already show the new name.
        val back = Host.follow(edit, 500)
        assertEquals("Eve Edited", back.findViewById<TextView>(R.id.nameTextView).text.toString())
        // A fresh login returns the user as the server has stored it, without relying on anything
        // the app cached.
        val user = Accounts.serverLogin(email, "Secret#12").getJSONObject("user")
        assertEquals("Eve Edited", user.optString("userFullName"))
        // take(10) keeps only the "YYYY-MM-DD" part, so any time part in the server's value does
        // not affect the comparison.
        assertEquals("1990-01-15", user.optString("dob").take(10))
    }
}
