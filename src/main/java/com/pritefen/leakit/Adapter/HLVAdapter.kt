/*
 * Lists categories for picking a leak's category. The choice is stored by id and name in Constant,
 * and each bind matches on id. A tap writes both values and rebinds every item; unlike
 * CategoryAdapter, no callback is fired.
 */
package com.pritefen.leakit.Adapter

import android.app.Activity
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
import de.hdodenhof.circleimageview.CircleImageView

/**
 * The category strip of the post and edit screens. A tap picks the category of the leak in
 * Constant.SEL_CATEGORY_ID and SEL_CATEGORY_NAME; the picked one shows its white icon and a bold
 * name.
 */
class HLVAdapter(var context: Activity, val categoryList: ArrayList<Category>?, var type: String) :
        RecyclerView.Adapter<HLVAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.category_adapter, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        // A null list shows no items, so the !! in onBindViewHolder only runs when the list
        // exists.
        return categoryList?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val category = categoryList!![position]
        // Matching by id keeps the highlight on the right category even if the list order changes.
        // If no id matches, nothing is highlighted.
        val selected = category.id == Constant.SEL_CATEGORY_ID
        holder.categoryNameTextView.text = category.categoryName
        holder.categoryNameTextView.setTypeface(null, if (selected) Typeface.BOLD else Typeface.NORMAL)
        Glide.with(context).load(if (selected) category.whiteImage else category.categoryImage)
                .placeholder(R.drawable.ic_placeholder).into(holder.categoryCircleImageView)
        holder.categoryLinearLayout.setOnClickListener {
            // Both values are written together, so they always name the same category.
            Constant.SEL_CATEGORY_ID = category.id
            Constant.SEL_CATEGORY_NAME = category.categoryName
            notifyDataSetChanged()
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val categoryLinearLayout: LinearLayout = itemView.findViewById(R.id.categoryLinearLayout)
        val categoryCircleImageView: CircleImageView = itemView.findViewById(R.id.categoryCircleImageView)
        val categoryNameTextView: TextView = itemView.findViewById(R.id.categoryNameTextView)
    }
}
