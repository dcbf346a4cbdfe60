/*
 * Runs as a no-argument action that saves a snapshot of the current layout. If storage access is
 * missing, it asks for it and stops. Otherwise it gets a fresh photo Uri from the activity and
 * snapshots the view that matches jigsawModel. Values 0 to 6 each map to one view, and any other
 * value saves nothing.
 */
package com.ys.camera.beautiful.ui.camera

import android.Manifest
import android.view.View
import android.widget.LinearLayout
import com.tbruyelle.rxpermissions2.RxPermissions
import com.ys.camera.beautiful.R

internal class PermissionCheckAction(
    private val activity: DMHomeCameraActivity,
) : () -> Unit {
    override fun invoke() {
        // Only stops when both permissions are missing, so holding read or write access alone is
        // enough to go on.
        if (!RxPermissions(activity).isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
            !RxPermissions(activity).isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)
        ) {
            // Nothing is saved on this path, so the action has to run again once access is
            // granted.
            activity.requestStoragePermission(0, true)
            return
        }
        // Saves the photo together with the gesture layout of the current tab.
        when (activity.jigsawModel) {
            // Model 0 finds its view in the activity layout, while models 1 to 6 search inside
            // cameraOverlay.
            0 -> {
                val photoUri = activity.getPhotoUri()
                activity.saveViewSnapshot(
                    photoUri,
                    activity.findViewById<View>(R.id.home_camera_image_jigsaw_11),
                )
            }
            // A null cameraOverlay or a missing id gives null, and casting null to the non-null
            // LinearLayout throws instead of skipping the save.
            1 -> {
                val photoUri2 = activity.getPhotoUri()
                activity.saveViewSnapshot(
                    photoUri2,
                    activity.cameraOverlay?.findViewById<View>(R.id.two_image_models) as LinearLayout,
                )
            }
            2 -> {
                val photoUri3 = activity.getPhotoUri()
                activity.saveViewSnapshot(
                    photoUri3,
                    activity.cameraOverlay?.findViewById<View>(R.id.two_image_models_29) as LinearLayout,
                )
            }
            3 -> {
                val photoUri4 = activity.getPhotoUri()
                activity.saveViewSnapshot(
                    photoUri4,
                    activity.cameraOverlay?.findViewById<View>(R.id.three_image_models) as LinearLayout,
                )
            }
            4 -> {
                val photoUri5 = activity.getPhotoUri()
                activity.saveViewSnapshot(
                    photoUri5,
                    activity.cameraOverlay?.findViewById<View>(R.id.four_image_models) as LinearLayout,
                )
            }
            5 -> {
                val photoUri6 = activity.getPhotoUri()
                activity.saveViewSnapshot(
                    photoUri6,
                    activity.cameraOverlay?.findViewById<View>(R.id.five_image_models) as LinearLayout,
                )
            }
            6 -> {
                val photoUri7 = activity.getPhotoUri()
                activity.saveViewSnapshot(
                    photoUri7,
                    activity.cameraOverlay?.findViewById<View>(R.id.six_image_models) as LinearLayout,
                )
            }
        }
    }
}
