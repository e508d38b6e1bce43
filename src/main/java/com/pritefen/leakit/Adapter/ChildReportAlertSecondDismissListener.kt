/*
 * A dialog dismiss listener whose onDismiss takes no action at all.
 */
package com.pritefen.leakit.Adapter

import android.content.DialogInterface

class ChildReportAlertSecondDismissListener : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface) {
    }

}
