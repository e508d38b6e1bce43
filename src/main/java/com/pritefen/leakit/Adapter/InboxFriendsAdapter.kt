/*
 * Binds conversation rows and opens the chat for a tapped row. The partner is not passed in the
 * intent: a tap first writes the partner's name, picture and id into the LEAKERS_DETAILS_SHARE
 * preferences, then starts ChatLoginActivity with from set to InboxFriends. The preferences are
 * therefore written before the start. friendsList belongs to the caller, and this adapter only
 * reads it.
 */
package com.pritefen.leakit.Adapter

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.github.marlonlom.utilities.timeago.TimeAgo
import com.pritefen.leakit.Activity.ChatLoginActivity
import com.pritefen.leakit.Constants.Constant
import com.pritefen.leakit.Helper.SharedPreferenceHelper
import com.pritefen.leakit.Model.InboxFriendsModel
import com.pritefen.leakit.R
import de.hdodenhof.circleimageview.CircleImageView
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * The inbox conversations: partner, last message (or "File" for a file), its time and the unread
 * count. A tap stores the partner as the leaker that ChatLoginActivity chats with and opens it.
 */
class InboxFriendsAdapter(var context: Activity, var type: String, val friendsList: MutableList<InboxFriendsModel>) :
        RecyclerView.Adapter<InboxFriendsAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.inbox_friends_adapter, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return friendsList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val friend = friendsList[position]
        holder.friendNameTextView.text = friend.name
        // Any non-empty mimeType marks the last message as a file, whatever its text.
        holder.lastMessageTextView.text = if (friend.mimeType.isEmpty()) friend.msg else "File"
        // A photo sent as the text null (any case) is treated like an empty one, and the default
        // image is shown.
        if (friend.photo.isNotEmpty() && !friend.photo.equals("null", ignoreCase = true)) {
            Glide.with(context).load(friend.photo).placeholder(R.drawable.profile_default_img).into(holder.friendCircleImageView)
        } else {
            holder.friendCircleImageView.setImageResource(R.drawable.profile_default_img)
        }
        try {
            // The date is read as UTC in yyyy-MM-dd'T'HH:mm:ss form, and TimeAgo turns it into
            // relative text. Trailing text after the seconds, such as milliseconds, is ignored,
            // because parse(String) needs only a matching prefix.
            val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH)
            formatter.timeZone = TimeZone.getTimeZone("UTC")
            holder.messageTimeTextView.text = TimeAgo.using(formatter.parse(friend.date).time)
        } catch (e: ParseException) {
            holder.messageTimeTextView.text = ""
        }
        // The badge is blank for empty, 0 or the text null. For example, unread 3 shows 3.
        val hasUnread = friend.unread.isNotEmpty() && friend.unread != "0" && friend.unread != "null"
        holder.unreadTextView.text = if (hasUnread) friend.unread else ""

        holder.inboxLinearLayout.setOnClickListener {
            SharedPreferenceHelper.addStringInSharedPreference(context, Constant.LEAKERS_DETAILS_SHARE, Constant.LEAKER_NAME, friend.name)
            SharedPreferenceHelper.addStringInSharedPreference(context, Constant.LEAKERS_DETAILS_SHARE, Constant.LEAKER_PIC, friend.photo)
            SharedPreferenceHelper.addStringInSharedPreference(context, Constant.LEAKERS_DETAILS_SHARE, Constant.LEAKER_ID, friend.id)
            val intent = Intent(context, ChatLoginActivity::class.java)
            intent.putExtra("from", "InboxFriends")
            context.startActivity(intent)
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val inboxLinearLayout: LinearLayout = itemView.findViewById(R.id.inboxLinearLayout)
        val friendCircleImageView: CircleImageView = itemView.findViewById(R.id.friendCircleImageView)
        val friendNameTextView: TextView = itemView.findViewById(R.id.friendNameTextView)
        val lastMessageTextView: TextView = itemView.findViewById(R.id.lastMessageTextView)
        val messageTimeTextView: TextView = itemView.findViewById(R.id.messageTimeTextView)
        val unreadTextView: TextView = itemView.findViewById(R.id.unreadTextView)
    }
}
