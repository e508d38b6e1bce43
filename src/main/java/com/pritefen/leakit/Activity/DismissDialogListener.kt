/*
 * Click listener that dismisses its dialog when the attached view is tapped.
 */
package com.pritefen.leakit.Activity

import android.app.Dialog
import android.view.View

internal class DismissDialogListener(private val dialog: Dialog) : View.OnClickListener {

    override fun onClick(view: View) {
        dialog.dismiss()
    }
}
