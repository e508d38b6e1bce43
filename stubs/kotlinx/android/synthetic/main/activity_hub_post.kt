// Replaces the Kotlin Android Extensions view accessors for layout activity_hub_post.
package kotlinx.android.synthetic.main.activity_hub_post

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.apradanas.simplelinkabletext.LinkableEditText
import com.google.android.material.textfield.TextInputLayout
import com.pritefen.leakit.R
import de.hdodenhof.circleimageview.CircleImageView

/**
 * Each property calls findViewById on every read, with none of the per-activity cache the plugin
 * keeps. Fragments get no accessors here, though the plugin generates them in this same package.
 */
val Activity.backImageView: ImageView get() = findViewById(R.id.backImageView)
val Activity.backTextView: TextView get() = findViewById(R.id.backTextView)
val Activity.circleImageView: CircleImageView get() = findViewById(R.id.circleImageView)
val Activity.descEditText: EditText get() = findViewById(R.id.descEditText)
val Activity.descTextInputLayout: TextInputLayout get() = findViewById(R.id.descTextInputLayout)
val Activity.editEditText: EditText get() = findViewById(R.id.editEditText)
val Activity.editMediaImageView: ImageView get() = findViewById(R.id.editMediaImageView)
val Activity.editMediaVideoImageView: ImageView get() = findViewById(R.id.editMediaVideoImageView)
val Activity.editRelativeLayout: RelativeLayout get() = findViewById(R.id.editRelativeLayout)
val Activity.editSelectImageView: ImageView get() = findViewById(R.id.editSelectImageView)
val Activity.editView: View get() = findViewById(R.id.editView)
val Activity.hash: LinkableEditText get() = findViewById(R.id.hash)
val Activity.hlvRecycleView: RecyclerView get() = findViewById(R.id.hlvRecycleView)
val Activity.hoursLinearLayout: LinearLayout get() = findViewById(R.id.hoursLinearLayout)
val Activity.hoursTextView: TextView get() = findViewById(R.id.hoursTextView)
val Activity.hrsTextView: TextView get() = findViewById(R.id.hrsTextView)
val Activity.locationLinearLayout: LinearLayout get() = findViewById(R.id.locationLinearLayout)
val Activity.locationRelativeLayout: RelativeLayout get() = findViewById(R.id.locationRelativeLayout)
val Activity.locationSelectImageView: ImageView get() = findViewById(R.id.locationSelectImageView)
val Activity.locationView: View get() = findViewById(R.id.locationView)
val Activity.nameTextView: TextView get() = findViewById(R.id.nameTextView)
val Activity.photoLinearLayout: LinearLayout get() = findViewById(R.id.photoLinearLayout)
val Activity.photoSelectImageView: ImageView get() = findViewById(R.id.photoSelectImageView)
val Activity.photoView: View get() = findViewById(R.id.photoView)
val Activity.postImageView: ImageView get() = findViewById(R.id.postImageView)
val Activity.socialRelativeLayout: RelativeLayout get() = findViewById(R.id.socialRelativeLayout)
val Activity.submitLinearLayout: LinearLayout get() = findViewById(R.id.submitLinearLayout)
val Activity.titleTextInputLayout: TextInputLayout get() = findViewById(R.id.titleTextInputLayout)
val Activity.videoLinearLayout: LinearLayout get() = findViewById(R.id.videoLinearLayout)
val Activity.videoSelectImageView: ImageView get() = findViewById(R.id.videoSelectImageView)
val Activity.videoView: View get() = findViewById(R.id.videoView)
