package com.ys.camera.beautiful.ui.camera

import pelnovia.app.ui.popup.dialog.PermissionTipDialog
import app.common.core.base.utils.CameraUtils

internal class ApplyModeAction(
    private val mode: Int,
    private val activity: DMHomeCameraActivity,
    private val flashMode: Int,
    private val enabled: Boolean,
) : PermissionTipDialog.MMDataSource {
    override fun onCancel() {
        // Mode 1 asks for the camera again with the given position and flag; every other mode opens
        // the app's settings page.
        if (mode == 1) {
            activity.checkStoragePermission(flashMode, enabled)
        } else {
            CameraUtils.resetCamera(activity)
        }
    }
}
