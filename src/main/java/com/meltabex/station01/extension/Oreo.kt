package com.meltabex.station01.extension

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.Settings

/**
 * Runs block only on Android 8.0 (Oreo) and later.
 */
inline fun runOnOreoOrLater(block: () -> Unit) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        block()
    }
}

/**
 * On Android 11 and later, shared-storage files need the all-files access grant. Returns true
 * when it is held (always below Android 11). Otherwise opens the settings page that grants it
 * and returns false, so the caller stops and the user can try again afterwards.
 */
fun Context.checkAllFilesAccess(): Boolean {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R || Environment.isExternalStorageManager()) {
        return true
    }
    val intent = Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION)
    intent.data = Uri.parse("package:$packageName")
    if (this !is Activity) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
    startActivity(intent)
    return false
}
