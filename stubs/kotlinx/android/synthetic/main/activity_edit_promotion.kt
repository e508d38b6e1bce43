// Replaces the Kotlin Android Extensions view accessors for layout activity_edit_promotion.
package kotlinx.android.synthetic.main.activity_edit_promotion

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.textfield.TextInputEditText
import com.pritefen.leakit.R

/**
 * Each read calls findViewById again, whereas the plugin's accessors cache found views per
 * activity.
 */
val Activity.addPromotionLinearLayout: LinearLayout get() = findViewById(R.id.addPromotionLinearLayout)
val Activity.backImageView: ImageView get() = findViewById(R.id.backImageView)
val Activity.backTextView: TextView get() = findViewById(R.id.backTextView)
val Activity.browseImageView: Button get() = findViewById(R.id.browseImageView)
val Activity.dateTextView: TextView get() = findViewById(R.id.dateTextView)
val Activity.descEditText: EditText get() = findViewById(R.id.descEditText)
val Activity.hourTextView: TextView get() = findViewById(R.id.hourTextView)
val Activity.titleTextInputEditText: TextInputEditText get() = findViewById(R.id.titleTextInputEditText)
val Activity.uploadImageView: ImageView get() = findViewById(R.id.uploadImageView)
