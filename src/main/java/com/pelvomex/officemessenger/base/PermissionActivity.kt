package com.pelvomex.officemessenger.base

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.pelvomex.officemessenger.projectlib.PermissionHelper

/**
 * Asks for the runtime permissions the screens need. Request code 1 is storage and 4 is phone
 * state, the two types PermissionHelper has a dialog message for; the answer comes back through
 * onPermissionResult.
 */
abstract class PermissionActivity : AppCompatActivity() {

    /**
     * True when granted; otherwise the request (code 1) is made and false is returned. From API 33
     * the system no longer grants this permission to any app (the request is denied without a
     * dialog), so there it counts as granted.
     */
    fun canWriteExternalStorage(): Boolean = Build.VERSION.SDK_INT >= 33
            || checkOrRequest(Manifest.permission.WRITE_EXTERNAL_STORAGE, 1)

    /** True when granted; otherwise the request (code 4) is made and false is returned. */
    fun canReadPhoneState(): Boolean = checkOrRequest(Manifest.permission.READ_PHONE_STATE, 4)

    private fun checkOrRequest(permission: String, requestCode: Int): Boolean {
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            return true
        }
        ActivityCompat.requestPermissions(this, arrayOf(permission), requestCode)
        return false
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val granted = PermissionHelper.allGranted(grantResults)
        // Denied with "don't ask again": only the app settings page can grant it now.
        if (!granted && permissions.isNotEmpty()
                && !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
            PermissionHelper.showPermissionDialog(this, requestCode)
        }
        onPermissionResult(granted, requestCode)
    }

    open fun onPermissionResult(granted: Boolean, requestCode: Int) {}
}
