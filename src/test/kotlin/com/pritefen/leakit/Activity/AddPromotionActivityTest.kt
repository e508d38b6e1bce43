/*
 * Walks a hub owner from the map to a published promotion. The owner creates and opens a hub,
 * checks in and waits for the promotions entry to appear. The owner then opens the promotion list
 * and the add screen, attaches a camera photo, fills in the title and description and submits.
 * After the success dialog is confirmed and the add screen finishes, the first row of the list
 * must show the new title. That row must open a details screen showing both texts.
 */
package com.pritefen.leakit.Activity

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.pritefen.leakit.Accounts
import com.pritefen.leakit.Constants.Constant
import com.pritefen.leakit.Helper.SharedPreferenceHelper
import com.pritefen.leakit.R
import com.pritefen.leakit.host.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AddPromotionActivityTest {

    @Test
    fun theHubOwnerAddsAPromotionWithAPhotoAndOpensIt() {
        Accounts.create("Pam Promoter", "pam.promo@example.com")
        val map = Accounts.logIn("pam.promo@example.com")
        val hubId = Accounts.createHub(map, "Pam's Bakery")
        val hub = Accounts.openHub(map, hubId)
        // The promotions entry is expected to become visible only after check-in, so the next step
        // polls its visibility instead of asserting it at once.
        hub.findViewById<View>(R.id.checkInLinearLayout).performClick()
        val promotions = hub.findViewById<View>(R.id.promotionsLinearLayout)
        assertTrue(Host.until { promotions.visibility == View.VISIBLE })

        promotions.performClick()
        val list = Host.follow(hub)
        assertEquals(PromotionListActivity::class.java, list.javaClass)
        list.findViewById<View>(R.id.addPromotionTextView).performClick()
        val add = Host.follow(list)
        assertEquals(AddPromotionActivity::class.java, add.javaClass)

        // Accounts.cameraPhoto is given the add screen so that the submission includes an image.
        Accounts.cameraPhoto(add)

        add.findViewById<EditText>(R.id.titleTextInputEditText).setText("Two for one")
        add.findViewById<EditText>(R.id.descEditText).setText("Every croissant comes with a friend.")
        add.findViewById<View>(R.id.addPromotionLinearLayout).performClick()
        // The success check reads the messageTextView inside the latest AlertDialog. The as? cast
        // gives null while another kind of dialog, or none, is showing, so the wait keeps polling.
        assertTrue(Host.until { (ShadowDialog.getLatestDialog() as? AlertDialog)?.findViewById<TextView>(R.id.messageTextView)?.text?.toString() ==
                add.getString(R.string.promotionAddedSuccessfullyStr) })
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Tapping OK must finish the add screen. The list is read only after that.
        assertTrue(Host.until { add.isFinishing })

        // Only one promotion exists for this hub, so it is row 0.
        val row = Accounts.row(list, R.id.promotionRecycleView, 0)
        assertEquals("Two for one", row.findViewById<TextView>(R.id.anchorTitleTextView).text.toString())
        row.findViewById<View>(R.id.leaksLinearLayout).performClick()
        val details = Host.follow(list)
        assertEquals(PromotionDetailsActivity::class.java, details.javaClass)
        // On this screen promoDescTextView holds the title and detailsTextView the description.
        // The title is polled because the details arrive after the screen opens.
        val title = details.findViewById<TextView>(R.id.promoDescTextView)
        assertTrue(Host.until { title.text.toString() == "Two for one" })
        assertEquals("Every croissant comes with a friend.", details.findViewById<TextView>(R.id.detailsTextView).text.toString())
    }
}
