package com.welvirex.app.utils

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/** Runtime permissions for the activity given as context. */
class PermissionUtils(private val context: Context) {

    /**
     * True when every permission is already held. Otherwise asks for the missing ones (after
     * showing dialogContent when the system says to explain) and returns false; the answer comes
     * to the activity's onRequestPermissionsResult with requestCode.
     */
    fun check_permission(permissions: ArrayList<String>, dialogContent: String, requestCode: Int): Boolean {
        val missing = permissions.filter {
            ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isEmpty()) return true
        val activity = context as Activity
        val ask = { ActivityCompat.requestPermissions(activity, missing.toTypedArray(), requestCode) }
        if (missing.any { ActivityCompat.shouldShowRequestPermissionRationale(activity, it) }) {
            AlertDialog.Builder(activity).setMessage(dialogContent)
                .setPositiveButton(android.R.string.ok) { _, _ -> ask() }
                .setNegativeButton(android.R.string.cancel, null)
                .show()
        } else {
            ask()
        }
        return false
    }
}
