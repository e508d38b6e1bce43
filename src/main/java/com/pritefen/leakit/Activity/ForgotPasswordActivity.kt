/*
 * Lets a user request a password reset by email: a button click validates the typed address, shows
 * a progress dialog and posts the address through Retrofit. The asynchronous callback parses the
 * JSON reply and raises one dialog for each entry in the reply's array. A "status" of "success"
 * yields dialogs whose buttons open LoginActivity and close this screen, while "fail" yields
 * dialogs that only dismiss themselves. Transport failures and non-2xx replies hide the progress
 * dialog and appear as short toasts instead.
 */
package com.pritefen.leakit.Activity

import android.content.DialogInterface
import android.content.Intent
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

import java.util.regex.Pattern

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ForgotPasswordActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgot_password)
        // initView must run after setContentView, because it looks up the reset button in the
        // inflated layout.
        initView()
    }

    private fun initView() {
        val login = findViewById<Button>(R.id.resetPasswordButton)
        login.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The progress dialog is shown only after validation passes, so a rejected address
                // never puts a spinner on screen; the trimmed text is read again here rather than
                // handed over by the check.
                if (checkEmptyValidation()) {
                    showProgressDialog()
                    sendForgotPasswordDetails(findViewById<TextInputEditText>(R.id.emailAddressTextInputEditText).text.toString().trim())
                }
            }

        })
    }

    /**
     * Returns true only when the trimmed address is non-empty and passes isEmailValid; otherwise
     * it shows the toast for the first failing test and returns false, so at most one toast
     * appears per click.
     */
    private fun checkEmptyValidation(): Boolean {
        // A field holding only spaces counts as empty, because the text is trimmed before the
        // null-or-empty test.
        if (findViewById<TextInputEditText>(R.id.emailAddressTextInputEditText).text?.trim().isNullOrEmpty()) {
            Toast.makeText(
                this@ForgotPasswordActivity,
                R.string.errorEmailAddressStr,
                Toast.LENGTH_LONG
            ).show()
        } else if (!isEmailValid(findViewById<TextInputEditText>(R.id.emailAddressTextInputEditText).text.toString().trim())) {
            Toast.makeText(
                this@ForgotPasswordActivity,
                R.string.errorValidEmailStr,
                Toast.LENGTH_LONG
            ).show()
        } else {
            return true
        }

        return false
    }

    fun isEmailValid(email: String): Boolean {
        val expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$"
        val pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE)
        val matcher = pattern.matcher(email)
        return matcher.matches()
    }

    fun sendForgotPasswordDetails(emailAddress: String) {
        // The request runs asynchronously and Retrofit delivers both callbacks later on the main
        // thread, which is why they can touch dialogs and toasts directly.
        RetrofitUtil.retrofit(Constant.BASE_URL)?.ForgotPassword(emailAddress)?.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                // A non-2xx response hides the progress dialog and shows the HTTP status.
                if (response.isSuccessful) {
                    try {
                        // string() consumes the whole body, so it is read once into
                        // responseString, which is then logged and parsed.
                        val responseString = response.body()!!.string()
                        Log.e("Response", responseString)
                        val jsonObject = JSONObject(responseString)
                        // Only the literal statuses "success" and "fail" are handled; any other
                        // status falls through both branches.
                        if (jsonObject.optString("status") == "success") {
                            hideProgressDialog()
                            // Each object in the "message" array produces its own dialog, so two
                            // entries stack two dialogs, and either one leads to LoginActivity.
                            val jsonObjectabc = jsonObject.optJSONArray("message")
                            for (i in 0 until jsonObjectabc.length()) {
                                var jsonObject1 = jsonObjectabc.optJSONObject(i)
                                alertDialog(
                                    jsonObject1.optString("msg"),
                                    getString(R.string.okayStr),
                                    getString(R.string.cancelStr),
                                    "success"
                                )
                            }
                        } else if (jsonObject.optString("status") == "fail") {
                            try {
                                // Failure details come from "errors" rather than "message"; both
                                // buttons carry the okay label and, with type "fail", only dismiss
                                // the dialog.
                                val jsonObjectfail = jsonObject.optJSONArray("errors")
                                for (i in 0 until jsonObjectfail.length()) {
                                    var jsonObject1 = jsonObjectfail.optJSONObject(i)
                                    alertDialog(
                                        jsonObject1.optString("msg"),
                                        getString(R.string.okayStr),
                                        getString(R.string.okayStr),
                                        "fail"
                                    )
                                }

                                hideProgressDialog()
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            }
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                } else {
                    hideProgressDialog()
                    Toast.makeText(
                        this@ForgotPasswordActivity,
                        "${response.code()} ${response.message()}",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                t.printStackTrace()

                try {
                    // The toast text is whatever RetrofitError.showErrorMessage returns for the
                    // throwable, turned into a string; any exception here is swallowed, so the
                    // callback itself does not throw.
                    var message = RetrofitError.showErrorMessage(t)
                    hideProgressDialog()
                    Toast.makeText(
                        this@ForgotPasswordActivity,
                        message.toString(),
                        Toast.LENGTH_SHORT
                    ).show()
                } catch (e: java.lang.Exception) {
                }
            }
        })

    }

    /**
     * Builds a dialog from alert_custom_dialog with the message as its title. For type "success",
     * either button opens LoginActivity and finishes this activity, so Back does not return here.
     * For any other type, both buttons simply dismiss the dialog.
     */
    protected fun alertDialog(message: String, positiveMsg: String, negativeMsg: String, type: String) {
        val dialogBuilder = AlertDialog.Builder(this)
        val inflater = this.layoutInflater
        val dialogView = inflater.inflate(R.layout.alert_custom_dialog, null)
        dialogBuilder.setView(dialogView)
        val txt_difficultLevels = dialogView.findViewById<View>(R.id.txt_difficultLevels) as TextView
        dialogBuilder.setTitle(message)
        dialogBuilder.setPositiveButton(positiveMsg, DialogInterface.OnClickListener { dialog, whichButton ->
            if (type == "success") {
                val intent = Intent(this@ForgotPasswordActivity, LoginActivity::class.java)
                startActivity(intent)
                finish()
            }
        })
        dialogBuilder.setNegativeButton(negativeMsg) { dialog, whichButton ->

            if (type == "success") {
                val intent = Intent(this@ForgotPasswordActivity, LoginActivity::class.java)
                startActivity(intent)
                finish()
            }
        }
        val b = dialogBuilder.create()
        b.show()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onRestart() {
        super.onRestart()
    }
}
