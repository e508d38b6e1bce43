// Replacement for TedPermission's PermissionListener (com.gun0912.tedpermission), written from the app's calls.
package com.gun0912.tedpermission

interface PermissionListener {
    fun onPermissionGranted()
    fun onPermissionDenied(deniedPermissions: ArrayList<String>)
}
