/*
 * Follows one promotion through its whole life: created through the API on a new hub, found in the
 * app, edited with a new photo and title, then deleted. promotion() reads the stored details from
 * the server, so each UI step is checked against real data. Those checks cover the photo's file
 * name before and after the edit, the new title, and a "fail" status after the delete. In the app,
 * the owner checks into the hub so the promotions row appears, then opens the list and the
 * details. Edit and delete are reached through the hamburger menu. Each success dialog must be
 * confirmed before its screen finishes.
 */
package com.pritefen.leakit.Activity

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.pritefen.leakit.Accounts
import com.pritefen.leakit.Constants.Constant
import com.pritefen.leakit.Helper.RetrofitUtil
import com.pritefen.leakit.R
import com.pritefen.leakit.host.Host
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PromotionDetailsActivityTest {

    /**
     * A synchronous call. The !! expects a body even after deletion, because the last assertion
     * reads a status from it.
     */
    private fun promotion(token: String, promoId: String) =
            JSONObject(RetrofitUtil.retrofit(Constant.BASE_URL).GetHubPromoDetails(token, promoId).execute().body()!!.string())

    @Test
    fun theOwnerEditsAPromotionWithANewPhotoAndDeletesIt() {
        Accounts.create("Perry Promo", "perry.promo@example.com")
        val map = Accounts.logIn("perry.promo@example.com")
        val hubId = Accounts.createHub(map, "Perry's Deli")
        // Wraps each string as a text/plain part for the multipart AddPromotion call.
        val text = { s: String -> RequestBody.create(MediaType.parse("text/plain"), s) }
        val photo = MultipartBody.Part.createFormData("promoFiles", "promo.png", RequestBody.create(MediaType.parse("image/png"), Accounts.png()))
        // The promotion._id from the response is used for every later lookup.
        val promoId = JSONObject(RetrofitUtil.retrofit(Constant.BASE_URL).AddPromotion(Accounts.token(map), photo, text("Soup day"),
                text("A free bowl with every sandwich."), text(hubId), text(""), text("24"), text("A")).execute().body()!!.string())
                .getJSONObject("promotion").getString("_id")
        // The stored name of the first photo before the edit. The edit must change it.
        val oldPhoto = promotion(Accounts.token(map), promoId).getJSONObject("promotion").getJSONArray("promoFiles").getJSONObject(0).getString("name")

        val hub = Accounts.openHub(map, hubId)
        // The promotions row is awaited as visible right after the check-in, before it is clicked.
        hub.findViewById<View>(R.id.checkInLinearLayout).performClick()
        val promotions = hub.findViewById<View>(R.id.promotionsLinearLayout)
        assertTrue(Host.until { promotions.visibility == View.VISIBLE })
        promotions.performClick()
        val list = Host.follow(hub)
        Accounts.row(list, R.id.promotionRecycleView, 0).findViewById<View>(R.id.leaksLinearLayout).performClick()
        val details = Host.follow(list)
        assertEquals(PromotionDetailsActivity::class.java, details.javaClass)
        val title = details.findViewById<TextView>(R.id.promoDescTextView)
        assertTrue(Host.until { title.text.toString() == "Soup day" })

        details.findViewById<View>(R.id.hamburgerImageView).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.editTextView).performClick()
        val edit = Host.follow(details)
        assertEquals(EditPromotionActivity::class.java, edit.javaClass)
        assertEquals("Soup day", edit.findViewById<EditText>(R.id.titleTextInputEditText).text.toString())
        // The edit gets a new photo through Accounts.cameraPhoto. The file-name comparison at the
        // end depends on this.
        Accounts.cameraPhoto(edit)
        edit.findViewById<EditText>(R.id.titleTextInputEditText).setText("Soup week")
        edit.findViewById<View>(R.id.addPromotionLinearLayout).performClick()
        assertTrue(Host.until { Accounts.dialogText() == edit.getString(R.string.promotionUpdatedSuccessfullyStr) })
        // Confirming the success dialog is what the isFinishing check below expects.
        Accounts.dialogOk()
        assertTrue(edit.isFinishing)
        // The details screen, still open under the edit screen, must show the new title.
        assertTrue(Host.until { title.text.toString() == "Soup week" })
        val edited = promotion(Accounts.token(map), promoId).getJSONObject("promotion")
        assertEquals("Soup week", edited.getString("title"))
        assertNotEquals(oldPhoto, edited.getJSONArray("promoFiles").getJSONObject(0).getString("name"))

        details.findViewById<View>(R.id.hamburgerImageView).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.deleteTextView).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertTrue(Host.until { Accounts.dialogText() == details.getString(R.string.promotionDeleteSuccessfullyAlertMsgStr) })
        Accounts.dialogOk()
        assertTrue(details.isFinishing)
        // Looking up the deleted promotion must return a "fail" status.
        assertEquals("fail", promotion(Accounts.token(map), promoId).getString("status"))
    }
}
