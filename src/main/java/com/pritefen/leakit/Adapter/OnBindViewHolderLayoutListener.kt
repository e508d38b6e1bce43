/*
 * On every global layout pass, measures how much of the root view lies below the visible window
 * frame and hides adapter.postFAB when that exceeds 15% of the root height, showing it otherwise.
 */
package com.pritefen.leakit.Adapter

import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import android.widget.LinearLayout

class OnBindViewHolderLayoutListener(private val layout: LinearLayout,
                                     private val adapter: LeaksDetailsAdapter): ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        val r = Rect()
        layout.getWindowVisibleDisplayFrame(r)
        val heightDiff = layout.rootView.height - r.bottom

        // E.g. root height 2000 and r.bottom 1200 give 800, above 300, so the button is hidden.
        if (heightDiff > layout.rootView.height * 0.15)
        /* Keyboard is shown  */
            adapter.postFAB.visibility = View.GONE
        else
        /* Keyboard is hidden */
            adapter.postFAB.visibility = View.VISIBLE
    }

}
