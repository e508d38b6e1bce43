// Replaces the Kotlin Android Extensions view accessors for layout activity_leaker_followers_details.
package kotlinx.android.synthetic.main.activity_leaker_followers_details

import android.app.Activity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.pritefen.leakit.R

/**
 * There is no view cache: every read calls findViewById, unlike the plugin's cached per-activity
 * accessors.
 */
val Activity.backImageView: ImageView get() = findViewById(R.id.backImageView)
val Activity.backTextView: TextView get() = findViewById(R.id.backTextView)
val Activity.leakerLinearLayout: LinearLayout get() = findViewById(R.id.leakerLinearLayout)
val Activity.leaksDistanceTextView: TextView get() = findViewById(R.id.leaksDistanceTextView)
val Activity.mRecyclerView: RecyclerView get() = findViewById(R.id.mRecyclerView)
val Activity.messageTextView: TextView get() = findViewById(R.id.messageTextView)
val Activity.nameTextView: TextView get() = findViewById(R.id.nameTextView)
val Activity.profileSimpleDraweeView: SimpleDraweeView get() = findViewById(R.id.profileSimpleDraweeView)
val Activity.progressBar: ProgressBar get() = findViewById(R.id.progressBar)
val Activity.titleTextView: TextView get() = findViewById(R.id.titleTextView)
