package com.ys.camera.beautiful.ui.camera

import android.Manifest
import android.view.View
import android.widget.LinearLayout
import app.permission.check.AppModules
import com.ys.camera.beautiful.R

internal class PermissionCheckAction(
    private val activity: DMHomeCameraActivity,
) : () -> Unit {
    override fun invoke() {
        // Access is requested only when both write and read are missing; holding either one lets
        // the save go ahead.
        if (!AppModules(activity).hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
            !AppModules(activity).hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
        ) {
            activity.requestStorageAccess(0, true)
            // Returning here means nothing is saved until access is granted and this runs again.
            return
        }
        // Saves the photo together with the gesture layout of the current tab.
        when (activity.sixteenNineRatio()) {
            0 -> {
                val photoUri = activity.photoUri
                activity.savePhoto(
                    photoUri,
                    activity.findViewById<View>(R.id.home_camera_layout_gesture),
                )
            }
            1 -> {
                val photoUri2 = activity.photoUri
                activity.savePhoto(
                    photoUri2,
                    activity.displayId()?.findViewById<View>(R.id.pingce_layout_gesture) as LinearLayout,
                )
            }
            2 -> {
                val photoUri3 = activity.photoUri
                activity.savePhoto(
                    photoUri3,
                    activity.displayId()?.findViewById<View>(R.id.face_layout_gesture) as LinearLayout,
                )
            }
            3 -> {
                val photoUri4 = activity.photoUri
                activity.savePhoto(
                    photoUri4,
                    activity.displayId()?.findViewById<View>(R.id.makeup_layout_gesture) as LinearLayout,
                )
            }
            4 -> {
                val photoUri5 = activity.photoUri
                activity.savePhoto(
                    photoUri5,
                    activity.displayId()?.findViewById<View>(R.id.motion_layout_gesture) as LinearLayout,
                )
            }
            5 -> {
                val photoUri6 = activity.photoUri
                activity.savePhoto(
                    photoUri6,
                    activity.displayId()?.findViewById<View>(R.id.continuous_layout_gesture) as LinearLayout,
                )
            }
            6 -> {
                val photoUri7 = activity.photoUri
                activity.savePhoto(
                    photoUri7,
                    activity.displayId()?.findViewById<View>(R.id.filter_layout_gesture) as LinearLayout,
                )
            }
        }
    }
}
