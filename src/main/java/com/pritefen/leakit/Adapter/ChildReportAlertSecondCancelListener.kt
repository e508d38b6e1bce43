/*
 * A dialog cancel listener whose onCancel takes no action at all.
 */
package com.pritefen.leakit.Adapter

import android.content.DialogInterface

class ChildReportAlertSecondCancelListener : DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface) {
    }

}
