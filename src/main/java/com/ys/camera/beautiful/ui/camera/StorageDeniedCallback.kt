package com.ys.camera.beautiful.ui.camera

import app.common.core.base.utils.CameraUtils
import pelnovia.app.ui.popup.dialog.PermissionTipDialog

/**
 * 回调：mode 为 1 时再次申请存储权限，否则打开应用设置页
 */
class StorageDeniedCallback(
    private val mode: Int,
    private val activity: DMHomeCameraActivity,
    private val type: Int,
    private val flag: Boolean
) : PermissionTipDialog.CancelCallback {
    /**
     * 执行回调
     */
    override fun onCancel() {
        // Only mode 1 asks for storage again with type and flag. Any other value, 0 included,
        // opens the settings page instead.
        if (mode == 1) {
            activity.requestStoragePermission(type, flag)
        } else {
            CameraUtils.resetCamera(activity)
        }
    }
}
