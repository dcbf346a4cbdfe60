/*
 * Shows the luck dialog through showLuckDialog and hands it a PermissionCheckAction for the same
 * activity.
 */
package com.ys.camera.beautiful.ui.camera

import app.di.module.viewmodel.showLuckDialog

internal class ShowLuckDialogAction(
    private val activity: DMHomeCameraActivity,
) : () -> Unit {
    override fun invoke() {
        activity.showLuckDialog(PermissionCheckAction(activity))
    }
}
