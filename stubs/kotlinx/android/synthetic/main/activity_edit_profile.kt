// Replaces the Kotlin Android Extensions view accessors for layout activity_edit_profile.
package kotlinx.android.synthetic.main.activity_edit_profile

import android.app.Activity
import android.widget.AutoCompleteTextView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioGroup
import android.widget.TextView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.textfield.TextInputEditText
import com.pritefen.leakit.R
import de.hdodenhof.circleimageview.CircleImageView

/**
 * These are uncached: each read calls findViewById, while the plugin stores every view it finds in
 * a per-activity cache.
 */
val Activity.autoCompleteTextView: AutoCompleteTextView get() = findViewById(R.id.autoCompleteTextView)
val Activity.backImageView: ImageView get() = findViewById(R.id.backImageView)
val Activity.backTextView: TextView get() = findViewById(R.id.backTextView)
val Activity.chooseImageView: ImageView get() = findViewById(R.id.chooseImageView)
val Activity.deleteFloatingActionButton: FloatingActionButton get() = findViewById(R.id.deleteFloatingActionButton)
val Activity.dobTextView: TextView get() = findViewById(R.id.dobTextView)
val Activity.editFloatingActionButton: FloatingActionButton get() = findViewById(R.id.editFloatingActionButton)
val Activity.fullNameTextInputEditText: TextInputEditText get() = findViewById(R.id.fullNameTextInputEditText)
val Activity.phoneNumberTextInputEditText: TextInputEditText get() = findViewById(R.id.phoneNumberTextInputEditText)
val Activity.profileCircleImageView: CircleImageView get() = findViewById(R.id.profileCircleImageView)
val Activity.progressBar: ProgressBar get() = findViewById(R.id.progressBar)
val Activity.radioGroup: RadioGroup get() = findViewById(R.id.radioGroup)
val Activity.updateProfileLinearLayout: LinearLayout get() = findViewById(R.id.updateProfileLinearLayout)
