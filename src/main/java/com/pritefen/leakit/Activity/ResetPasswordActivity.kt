/*
 * Lets a user set a new password from a deep link that carries a reset token. initView takes the
 * token from the intent's data string and wires the reset button. A click must pass
 * checkEmptyValidation and isValidPassword before a progress dialog is shown and
 * setResetPasswordDetails enqueues a Retrofit call. The asynchronous callback reads the JSON
 * "status": on "success" each "message" entry opens a dialog whose buttons lead to LoginActivity,
 * and on "fail" each "errors" entry goes to alertDialogBox. HTTP errors and network failures end
 * as toasts.
 */
package com.pritefen.leakit.Activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import com.google.android.material.textfield.TextInputEditText
import com.pritefen.leakit.Activity.Activity.LoginActivity
import com.pritefen.leakit.Constants.Constant
import com.pritefen.leakit.Helper.RetrofitError
import com.pritefen.leakit.Helper.RetrofitUtil
import com.pritefen.leakit.R

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ResetPasswordActivity : BaseActivity() {
    private var confirmPasswordTextInputEditText: TextInputEditText? = null
    private var passwordTextInputEditText: TextInputEditText? = null
    /**
     * Set only when the intent carries data.
     */
    private lateinit var resetKey: String

    /**
     * Requires at least 8 characters with one lowercase letter, one uppercase letter, one digit
     * and one character from the listed symbol set, which includes a space. For example,
     * "Abcdef1!" matches, while "abcdef1!" fails because it has no uppercase letter.
     */
    var pattern = "^(?=.*[a-z])(?=.*[A-Z])(?=.*[0-9])(?=.*[!@#\\$%\\^&\\*\\[\\]\"\\';:_\\-<>\\., =\\+\\/\\\\]).{8,}\$";

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reset_password)
        initView()
    }

    private fun initView() {
        val data: Uri? = intent.data
        if (data != null) {
            val resKey = intent.dataString!!
            // The reset key is everything after "token=" in the deep link
            val token =resKey.substring(resKey.indexOf("token=") + 6, resKey.length)
            resetKey = token
        }

        passwordTextInputEditText = findViewById<View>(R.id.passwordTextInputEditText) as TextInputEditText
        confirmPasswordTextInputEditText = findViewById<View>(R.id.confirmPasswordTextInputEditText) as TextInputEditText
        findViewById<Button>(R.id.resetPasswordButton).setOnClickListener {
            // The request runs only when every field check passes and the key taken from the link
            // is non-empty. The trimmed password is tested against the pattern once more before it
            // is sent.
            if (checkEmptyValidation()) {
                if (resetKey.isNotEmpty()) {
                    if (isValidPassword(passwordTextInputEditText?.text?.trim().toString())) {
                        showProgressDialog()
                        setResetPasswordDetails(resetKey, passwordTextInputEditText?.text?.trim().toString())
                    } else {
                        alertDialogBox(getString(R.string.errorValidPasswordStr),getString(R.string.okayStr),getString(R.string.cancelStr))
                    }
                }
            }
        }
    }

    /**
     * Runs every check instead of stopping at the first, so each field gets its own error text. A
     * later check overwrites an earlier message on the same field. For example, "Abcdef1!" and
     * "Abcdef1?" both match the pattern but differ, so both fields end with the mismatch text and
     * the method returns false.
     */
    private fun checkEmptyValidation(): Boolean {
        var isFilled = true
        if (passwordTextInputEditText?.text?.trim().isNullOrEmpty()) {
            passwordTextInputEditText?.error = getString(R.string.enterPasswordStr)
            isFilled = false
        }
        if (!isValidPassword(passwordTextInputEditText?.text?.trim().toString())) {
            passwordTextInputEditText?.error = getString(R.string.errorValidPasswordStr)
            isFilled = false
        }
        if (confirmPasswordTextInputEditText?.text?.trim().isNullOrEmpty()) {
            confirmPasswordTextInputEditText?.error = getString(R.string.enterConfirmpasswordStr)
            isFilled = false
        }
        if (!isValidPassword(confirmPasswordTextInputEditText?.text?.trim().toString())) {
            confirmPasswordTextInputEditText?.error = getString(R.string.errorValidPasswordStr)
            isFilled = false
        }
        if (passwordTextInputEditText?.text?.trim().toString() != confirmPasswordTextInputEditText?.text?.trim().toString()) {
            passwordTextInputEditText?.error = getString(R.string.errorMatchPasswordStr)
            passwordTextInputEditText?.error = getString(R.string.errorMatchPasswordStr)
            confirmPasswordTextInputEditText?.error = getString(R.string.errorMatchPasswordStr)
            isFilled = false
        }
        return isFilled
    }

    /**
     * matches requires the whole string to fit the pattern, not just a part of it. The regex is
     * compiled again on each call.
     */
    private fun isValidPassword(password_string: String): Boolean {
        return pattern.toRegex().matches(password_string)
    }

    /**
     * The token is passed as the first argument of ResetPassword and the new password as the
     * second. enqueue sends the request asynchronously, and Retrofit on Android delivers the
     * callbacks on the main thread, where the dialog and toast calls below run.
     */
    fun setResetPasswordDetails(accessToken: String, password: String) {
        val payinStatusResponseCall =RetrofitUtil
                .retrofit(Constant.BASE_URL).ResetPassword(accessToken, password)
        payinStatusResponseCall.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                // A non-2xx response hides the progress dialog and is shown as a toast.
                if (response.isSuccessful) {
                    try {
                        // The body is read once into a string, logged and then parsed. A null body
                        // makes the !! throw, and the generic Exception handler below catches it.
                        val s = response.body()!!.string()
                        Log.e("Response", s)
                        val jsonObject = JSONObject(s)

                        // A "success" status hides the progress dialog and shows one
                        // alertDialogBoxMessage per element of the "message" array, using each
                        // element's "msg" field.
                        if (jsonObject.optString("status").equals("success")) {
                            hideProgressDialog()
                            val errorJsonArray = jsonObject.optJSONArray("message")
                            for (i in 0 until errorJsonArray.length()) {
                                val jobject = errorJsonArray.optJSONObject(i)
                                    alertDialogBoxMessage(
                                        jobject.optString("msg"),
                                        getString(R.string.okayStr),
                                        getString(R.string.cancelStr)
                                    )
                            }

                        } else if (jsonObject.optString("status").equals("fail")) {
                            // A "fail" status shows one alertDialogBox per element of the "errors"
                            // array, each with its "msg" text. The inner catch handles JSON errors
                            // from this branch.
                            try {
                                hideProgressDialog()
                                val errorJsonArray = jsonObject.optJSONArray("errors")
                                for (i in 0 until errorJsonArray.length()) {
                                    val jobject = errorJsonArray.optJSONObject(i)
                                    alertDialogBox(
                                        jobject.optString("msg"),
                                        getString(R.string.okayStr),
                                        getString(R.string.cancelStr)
                                    )
                                }
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            }
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    hideProgressDialog()
                    // The toast text is the HTTP code and its reason phrase, such as "500 Internal
                    // Server Error".
                    Toast.makeText(
                            this@ResetPasswordActivity,
                            "${response.code()} ${response.message()}", Toast.LENGTH_SHORT
                    ).show()
                }
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                t.printStackTrace()
                // RetrofitError.showErrorMessage turns the Throwable into the toast text. Any
                // exception thrown while building or showing that message is caught and ignored.
                try {
                    val msg: String = RetrofitError.showErrorMessage(t)
                    hideProgressDialog()
                    Toast.makeText(
                            this@ResetPasswordActivity,
                            msg, Toast.LENGTH_SHORT
                    ).show()
                } catch (e: Exception) {
                }
            }

        })
    }

    /**
     * Closing the screen here replaces the default back handling.
     */
    override fun onBackPressed() {
        finish()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onRestart() {
        super.onRestart()

    }

    /**
     * Builds a dialog from layout_custom_dialog with the message placed in messageTextView. The
     * dialog cannot be dismissed by back or an outside tap. Both buttons do the same thing: they
     * open LoginActivity and finish this screen, so the only way out leads to login.
     */
    protected fun alertDialogBoxMessage(message: String, positiveMsg: String, negativeMsg: String) {
        val alertDialogBuilder: AlertDialog.Builder
        val inflater = layoutInflater
        val dialogView = inflater.inflate(R.layout.layout_custom_dialog, null)
        val text = dialogView.findViewById<TextView>(R.id.messageTextView)
        text.text=message
        alertDialogBuilder = AlertDialog.Builder(this)
        alertDialogBuilder.setView(dialogView)
        alertDialogBuilder.setCancelable(false)

        alertDialogBuilder.setNegativeButton(negativeMsg, { dialog, whichButton ->
            val intent = Intent(this, LoginActivity::class.java)
            startActivity(intent)
            finish()
        })

        alertDialogBuilder.setPositiveButton(positiveMsg, { dialog, whichButton ->
            val intent = Intent(this, LoginActivity::class.java)
            startActivity(intent)
            finish()
        })

        val b = alertDialogBuilder.create()
        b.show()
    }
}
