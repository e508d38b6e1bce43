/*
 * Binds the map's categories to icon-and-name items and reports taps to UserClickCallbacks. The
 * chosen item is tracked by index in the shared Constant rather than inside the adapter, and every
 * bind compares its own position against it. A tap stores the new index, rebinds all items so the
 * old and new choices swap styles, then passes the category to the callback.
 */
package com.pritefen.leakit.Adapter

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.pritefen.leakit.Constants.Constant
import com.pritefen.leakit.Model.Category
import com.pritefen.leakit.R
import com.pritefen.leakit.UserClickCallbacks
import de.hdodenhof.circleimageview.CircleImageView

/**
 * The map's category strip. Item 0 is "ALL". The selected item, kept in
 * Constant.SELECTED_CATEGORY_POSITION, shows its white icon and a bold name.
 */
class CategoryAdapter(var context: Context, val categoryList: ArrayList<Category>,
                      val callbacks: UserClickCallbacks) : RecyclerView.Adapter<CategoryAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.category_adapter, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return categoryList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val category = categoryList[position]
        // Selection is by position. If categoryList is reordered, the highlight moves to whichever
        // item now sits in that slot.
        val selected = position == Constant.SELECTED_CATEGORY_POSITION
        holder.categoryNameTextView.text = category.categoryName
        holder.categoryNameTextView.setTypeface(null, if (selected) Typeface.BOLD else Typeface.NORMAL)
        // The ALL item always uses the bundled icon and never switches to a white one. Only its
        // name turns bold.
        if (category.id == "ALL") {
            holder.categoryCircleImageView.setImageResource(R.drawable.ic_all_cat)
        } else {
            Glide.with(context).load(if (selected) category.whiteImage else category.categoryImage)
                    .placeholder(R.drawable.ic_placeholder).into(holder.categoryCircleImageView)
        }
        holder.categoryLinearLayout.setOnClickListener {
            // adapterPosition is read at tap time rather than the bound position, so the stored
            // index matches the item's current place.
            Constant.SELECTED_CATEGORY_POSITION = holder.adapterPosition
            // Rebinds every item so the previous choice loses its bold name and white icon.
            notifyDataSetChanged()
            callbacks.onUserClick(category)
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val categoryLinearLayout: LinearLayout = itemView.findViewById(R.id.categoryLinearLayout)
        val categoryCircleImageView: CircleImageView = itemView.findViewById(R.id.categoryCircleImageView)
        val categoryNameTextView: TextView = itemView.findViewById(R.id.categoryNameTextView)
    }
}
