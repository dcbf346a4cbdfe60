/*
 * Forwards the second-confirmation dialog's confirm event to the setting activity, which then
 * confirms the update.
 */
package com.ys.camera.beautiful.ui.mine

import lib.common.core.base.dialog.SecondConfirmDialog

class ConfirmUpdateCallback(val activity: DMSettingActivity) : SecondConfirmDialog.ConfirmCallback {
     override fun onConfirm() {
        activity.confirmUpdate()
    }
}
