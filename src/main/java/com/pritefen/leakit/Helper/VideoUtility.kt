package com.pritefen.leakit.Helper

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

object VideoUtility {

    private val PERMISSIONS = arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /**
     * True when the camera and storage permissions are granted; otherwise asks for the missing ones
     * (when given an Activity) and returns false, so the caller tries again after the answer.
     */
    fun checkPermission(context: Context): Boolean {
        // Only the permissions not yet granted are requested, so granted ones are not asked again.
        val missing = PERMISSIONS.filter { ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED }
        if (missing.isEmpty()) {
            return true
        }
        if (context is Activity) {
            // Request code 0. The answer goes to the Activity's onRequestPermissionsResult. A
            // non-Activity context only gets false.
            ActivityCompat.requestPermissions(context, missing.toTypedArray(), 0)
        }
        return false
    }
}
