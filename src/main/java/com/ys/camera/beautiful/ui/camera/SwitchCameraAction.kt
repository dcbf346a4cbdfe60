/*
 * Wraps the activity's switchCamera call as a no-argument action.
 */
package com.ys.camera.beautiful.ui.camera

internal class SwitchCameraAction(
    private val activity: DMHomeCameraActivity,
) : () -> Unit {
    override fun invoke() {
        activity.switchCamera()
    }
}
