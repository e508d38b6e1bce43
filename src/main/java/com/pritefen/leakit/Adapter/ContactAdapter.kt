/*
 * Shows imported contacts with a picture, a name and a check box. Each box writes its state
 * straight into that contact's followStatus field. No separate selection set exists: the marks
 * live in the list objects the screen handed in.
 */
package com.pritefen.leakit.Adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.pritefen.leakit.Model.ImportContactModel
import com.pritefen.leakit.R
import de.hdodenhof.circleimageview.CircleImageView

/**
 * The imported social friends, each with a check box that marks it (followStatus); the screen
 * reads the marked ones back from studentist.
 */
class ContactAdapter(var context: Context, val studentist: ArrayList<ImportContactModel>) :
        RecyclerView.Adapter<ContactAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.contact_adapter, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return studentist.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val contact = studentist[position]
        holder.contactNameTextView.text = contact.name
        // An empty profilePic shows the default image directly, without a Glide request.
        if (contact.profilePic.isNotEmpty()) {
            Glide.with(context).load(contact.profilePic).placeholder(R.drawable.profile_default_img)
                    .into(holder.contactCircleImageView)
        } else {
            holder.contactCircleImageView.setImageResource(R.drawable.profile_default_img)
        }
        // Holders are reused, so the old listener is removed first. Otherwise setting isChecked
        // would fire the previous row's listener and write this row's state into another contact.
        holder.contactCheckBox.setOnCheckedChangeListener(null)
        holder.contactCheckBox.isChecked = contact.followStatus
        // The lambda captures this row's contact, so a tap updates exactly the model bound here.
        holder.contactCheckBox.setOnCheckedChangeListener { _, isChecked -> contact.followStatus = isChecked }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val contactCircleImageView: CircleImageView = itemView.findViewById(R.id.contactCircleImageView)
        val contactNameTextView: TextView = itemView.findViewById(R.id.contactNameTextView)
        val contactCheckBox: CheckBox = itemView.findViewById(R.id.contactCheckBox)
    }
}
