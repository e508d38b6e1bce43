/*
 * Shows an array of drawable resource ids as circular images in a RecyclerView and reports which
 * row was tapped. Each row's image comes from the array entry at its position, and a tap on the
 * row's container calls the constructor's listener with that position.
 */
package com.pritefen.leakit.Adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.pritefen.leakit.R
import de.hdodenhof.circleimageview.CircleImageView

class ChooseCategoryAdapter(var context: Activity, val leakersList: Array<Int>,
                            val btnlistener: BtnClickListener) :
    RecyclerView.Adapter<ChooseCategoryAdapter.ViewHolder>() {

    interface BtnClickListener {
        fun onBtnClick(position: Int)

    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ChooseCategoryAdapter.ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.choose_cat_layout, null)
        // Clicks are delivered to this adapter's own constructor listener.
        return ViewHolder(view)

    }

    override fun getItemCount(): Int {
        return leakersList.size
    }

    override fun onBindViewHolder(viewHolder: ChooseCategoryAdapter.ViewHolder, i: Int) {
        // Entries of leakersList are used directly as drawable resource ids, and the array's size
        // sets the row count.
        viewHolder.catCircleImageView?.setImageResource(leakersList[i])

        viewHolder.linearLayout?.setOnClickListener {
            // The lambda captures the position from bind time, so the listener gets the index into
            // leakersList that this row was last bound to.
            btnlistener.onBtnClick(i)

        }


    }


    class ViewHolder(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView) {

        var catCircleImageView: CircleImageView? = null
        var linearLayout: LinearLayout? = null

        /**
         * Both ids must exist in choose_cat_layout with these view types, or the cast throws while
         * the holder is built.
         */
        init {
            this.catCircleImageView = itemLayoutView.findViewById<View>(R.id.catCircleImageView) as CircleImageView
            this.linearLayout = itemLayoutView.findViewById<View>(R.id.linearLayout) as LinearLayout

        }

    }


    companion object {

        /**
         * Shared by every instance of this adapter; it is not used to route clicks, which go
         * to each adapter's own listener.
         */
        var mClickListener: BtnClickListener? = null


    }


}
