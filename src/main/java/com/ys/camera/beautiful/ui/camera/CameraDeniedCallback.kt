package com.ys.camera.beautiful.ui.camera

import pelnovia.app.ui.popup.dialog.PermissionTipDialog
import app.common.core.base.utils.CameraUtils

internal class CameraDeniedCallback(
    private val mode: Int,
    private val activity: DMHomeCameraActivity,
    private val position: Int,
    private val enabled: Boolean,
) : PermissionTipDialog.CancelCallback {
    override fun onCancel() {
        // Mode 1 asks for the camera again with the given position and flag; every other mode opens
        // the app's settings page.
        if (mode == 1) {
            activity.requestCameraPermission(position, enabled)
        } else {
            CameraUtils.resetCamera(activity)
        }
    }
}
