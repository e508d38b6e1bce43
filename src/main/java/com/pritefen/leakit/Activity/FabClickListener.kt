package com.pritefen.leakit.Activity

import android.content.Intent
import android.view.View
import com.pritefen.leakit.Constants.Constant
import com.pritefen.leakit.Helper.SharedPreferenceHelper

/**
 * The dashboard's post button, as on the map: HubPostActivity while checked into a hub, else
 * PostActivity.
 */
object FabClickListener : View.OnClickListener {
    override fun onClick(view: View) {
        val context = view.context
        // Only the stored text "true", in any case, counts as checked in; a missing or other value
        // opens PostActivity.
        val checkedIn = SharedPreferenceHelper.getStringFromSharedPrefernce(context, Constant.HUB_CHECK_IN_OUT_STATUS,
                Constant.HUB_CHECK_IN_OUT).equals("true", ignoreCase = true)
        context.startActivity(Intent(context, if (checkedIn) HubPostActivity::class.java else PostActivity::class.java))
    }
}
