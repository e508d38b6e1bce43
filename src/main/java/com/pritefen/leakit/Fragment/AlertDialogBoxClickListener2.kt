/*
 * Dialog button listener whose onClick ignores every button press.
 */
package com.pritefen.leakit.Fragment

import android.content.DialogInterface

class AlertDialogBoxClickListener2 : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
    }
}
