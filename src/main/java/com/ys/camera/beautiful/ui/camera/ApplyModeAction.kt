package com.ys.camera.beautiful.ui.camera

import app.common.core.base.callback.ModeHandler
import app.common.core.base.utils.CameraUtils

internal class ApplyModeAction(
    private val mode: Int,
    private val activity: DMHomeCameraActivity,
    private val flashMode: Int,
    private val enabled: Boolean,
) : ModeHandler.ModeCallback {
    override fun applyMode() {
        // Mode 1 reselects the camera with the given flash mode and flag; every other mode resets
        // the camera.
        if (mode == 1) {
            activity.cameraSelector(flashMode, enabled)
        } else {
            CameraUtils.resetCamera(activity)
        }
    }
}
