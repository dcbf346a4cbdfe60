/*
 * Shows the update confirmation dialog, creating it on the activity the first time so later
 * invocations reuse that instance.
 */
package com.ys.camera.beautiful.ui.mine

import lib.common.core.base.dialog.SecondConfirmDialog

class ShowUpdateDialogAction(val activity: DMSettingActivity) : () -> Unit {
     override fun invoke(){
        if (activity.getUpdateDialog() == null) {
            activity.setUpdateDialog(SecondConfirmDialog(activity, 0))
        }

        // A fresh listener is set before each show, so confirming reaches confirmUpdate.
        activity.getUpdateDialog()!!.setListener(ConfirmUpdateCallback(activity))
        activity.getUpdateDialog()!!.show()

    }
}
