package com.ys.camera.beautiful.util

import android.Manifest
import android.app.Activity
import androidx.fragment.app.FragmentActivity
import com.tbruyelle.rxpermissions2.RxPermissions

/** The camera page's name for opening this app's system details page. */
object SettingsUtil {
    fun openAppSettings(activity: Activity) = app.module.common.base.util.openAppSettings(activity)
}

/** Whether a group of permissions is granted: type 1 the camera, type 2 storage (read and write). */
class RxPermissionsHelper(private val activity: FragmentActivity, private val type: Int) {
    fun isGranted(): Boolean {
        val permissions = if (type == 1) arrayOf(Manifest.permission.CAMERA)
        else arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        return permissions.all { RxPermissions(activity).isGranted(it) }
    }
}
