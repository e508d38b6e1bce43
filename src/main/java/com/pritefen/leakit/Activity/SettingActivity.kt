/*
 * Lets the user change the password. The change button first runs checkValidation over the three
 * fields. Only if that passes does it show the progress dialog and call updatePassword, whose
 * callbacks hide the dialog again. The server's messages come back as dialogs, and the fields are
 * emptied after a success status.
 */
package com.pritefen.leakit.Activity

import android.os.Bundle
import android.util.Log
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.google.android.material.textfield.TextInputEditText
import com.pritefen.leakit.Constants.Constant
import com.pritefen.leakit.Helper.RetrofitError
import com.pritefen.leakit.Helper.RetrofitUtil
import com.pritefen.leakit.R

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Settings: change the password with the current one and a new one (same rule as registration).
 */
class SettingActivity : BaseActivity() {
    private lateinit var oldPasswordTextInputEditText: TextInputEditText
    private lateinit var passwordTextInputEditText: TextInputEditText
    private lateinit var confirmPasswordTextInputEditText: TextInputEditText

    /**
     * Accepts only strings of at least 8 characters that contain a lowercase letter, an uppercase
     * letter, a digit and at least one of the listed punctuation characters or a space. matches
     * tests the whole string, not a part of it.
     */
    var pattern = "^(?=.*[a-z])(?=.*[A-Z])(?=.*[0-9])(?=.*[!@#\\$%\\^&\\*\\[\\]\"\\';:_\\-<>\\., =\\+\\/\\\\]).{8,}\$"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        findViewById<ImageView>(R.id.backImageView).setOnClickListener { finish() }
        findViewById<TextView>(R.id.backTextView).setOnClickListener { finish() }
        oldPasswordTextInputEditText = findViewById(R.id.oldPasswordTextInputEditText)
        passwordTextInputEditText = findViewById(R.id.passwordTextInputEditText)
        confirmPasswordTextInputEditText = findViewById(R.id.confirmPasswordTextInputEditText)
        findViewById<Button>(R.id.changePasswordButton).setOnClickListener {
            if (checkValidation()) {
                showProgressDialog()
                // The old password is sent as typed, while the new one is trimmed, which is the
                // same value checkValidation tested.
                updatePassword(oldPasswordTextInputEditText.text.toString(), passwordTextInputEditText.text?.trim().toString())
            }
        }
    }

    /**
     * Checks every field before returning, so all errors show at once; returns true only when no
     * check failed.
     */
    private fun checkValidation(): Boolean {
        var isFilled = true
        if (oldPasswordTextInputEditText.text.isNullOrEmpty()) {
            oldPasswordTextInputEditText.error = getString(R.string.enterOldPasswordStr)
            isFilled = false
        }
        val password = passwordTextInputEditText.text?.trim().toString()
        if (!pattern.toRegex().matches(password)) {
            passwordTextInputEditText.error = getString(R.string.errorValidPasswordStr)
            isFilled = false
        } else if (password != confirmPasswordTextInputEditText.text?.trim().toString()) {
            confirmPasswordTextInputEditText.error = getString(R.string.errorMatchPasswordStr)
            isFilled = false
        }
        return isFilled
    }

    fun updatePassword(oldPassword: String, password: String) {
        RetrofitUtil.retrofit(Constant.BASE_URL).UpdatePassword(accessToken(), oldPassword, password).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                hideProgressDialog()
                // A non-2xx response only closes the progress dialog; no message is shown.
                if (response.isSuccessful) {
                    try {
                        val s = response.body()!!.string()
                        Log.e("Response", s)
                        val jsonObject = JSONObject(s)
                        if (jsonObject.optString("status").equals("success")) {
                            // Fields are emptied only on success; on failure they keep their text
                            // for another try.
                            oldPasswordTextInputEditText.setText("")
                            passwordTextInputEditText.setText("")
                            confirmPasswordTextInputEditText.setText("")
                        }
                        // Success carries "message", failure "errors": both are lists of {msg}.
                        val messages = jsonObject.optJSONArray("message") ?: jsonObject.optJSONArray("errors")
                        // Opens one dialog for each msg; an absent array gives zero iterations.
                        for (i in 0 until (messages?.length() ?: 0)) {
                            alertDialogBox(messages!!.optJSONObject(i).optString("msg"), getString(R.string.okayStr), getString(R.string.cancelStr))
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                hideProgressDialog()
                Toast.makeText(this@SettingActivity, RetrofitError.showErrorMessage(t), Toast.LENGTH_SHORT).show()
            }
        })
    }
}
