/*
 * Dismisses the dialog given at construction whenever the clicked view is tapped.
 */
package com.pritefen.leakit.Adapter

import android.app.Dialog
import android.view.View

class BtnClickDismissListener(val dialog: Dialog): View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }

}
