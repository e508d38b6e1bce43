// Replaces the Kotlin Android Extensions view accessors for layout activity_chat_login.
package kotlinx.android.synthetic.main.activity_chat_login

import android.app.Activity
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.facebook.drawee.view.SimpleDraweeView
import com.pritefen.leakit.R

/**
 * Each read repeats the lookup, unlike the plugin's accessors, which cache each found view per
 * activity.
 */
val Activity.addFilesImageButton: ImageButton get() = findViewById(R.id.addFilesImageButton)
val Activity.backImageView: ImageView get() = findViewById(R.id.backImageView)
val Activity.backTextView: TextView get() = findViewById(R.id.backTextView)
val Activity.mInputMessageView: EditText get() = findViewById(R.id.mInputMessageView)
val Activity.mMessagesView: RecyclerView get() = findViewById(R.id.mMessagesView)
val Activity.mSwipeRefreshLayout: SwipeRefreshLayout get() = findViewById(R.id.mSwipeRefreshLayout)
val Activity.otherUserNameTextView: TextView get() = findViewById(R.id.otherUserNameTextView)
val Activity.otherUserSimpleDraweeView: SimpleDraweeView get() = findViewById(R.id.otherUserSimpleDraweeView)
val Activity.send_button: ImageButton get() = findViewById(R.id.send_button)
