// Replaces the Kotlin Android Extensions view accessors for layout activity_registration.
package kotlinx.android.synthetic.main.activity_registration

import android.app.Activity
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.pritefen.leakit.R

/**
 * Each property runs findViewById on every read instead of using the per-activity view cache that
 * the plugin's accessors keep, and no fragment variants are declared.
 */
val Activity.autoCompleteTextView: AutoCompleteTextView get() = findViewById(R.id.autoCompleteTextView)
val Activity.confirmPasswordTextInputEditText: TextInputEditText get() = findViewById(R.id.confirmPasswordTextInputEditText)
val Activity.confirmPasswordTextInputLayout: TextInputLayout get() = findViewById(R.id.confirmPasswordTextInputLayout)
val Activity.dobTextView: TextView get() = findViewById(R.id.dobTextView)
val Activity.emailIdTextInputEditText: TextInputEditText get() = findViewById(R.id.emailIdTextInputEditText)
val Activity.fbLinearLayout: LinearLayout get() = findViewById(R.id.fbLinearLayout)
val Activity.fullNameTextInputEditText: TextInputEditText get() = findViewById(R.id.fullNameTextInputEditText)
val Activity.genderErrorTextView: TextView get() = findViewById(R.id.genderErrorTextView)
val Activity.passwordTextInputEditText: TextInputEditText get() = findViewById(R.id.passwordTextInputEditText)
val Activity.passwordTextInputLayout: TextInputLayout get() = findViewById(R.id.passwordTextInputLayout)
val Activity.radioFemale: RadioButton get() = findViewById(R.id.radioFemale)
val Activity.radioGroup: RadioGroup get() = findViewById(R.id.radioGroup)
val Activity.radioMale: RadioButton get() = findViewById(R.id.radioMale)
val Activity.signUpButton: Button get() = findViewById(R.id.signUpButton)
