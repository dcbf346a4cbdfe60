package com.ys.camera.beautiful.ui.mine

import app.ui.common.view.dialog.PrivacyRevokeDialog as ConfirmDialog

class DMSettingActivity91(val activity: DMSettingActivity) : () -> Unit {
     override fun invoke(){
        // Created once on first use; a fresh listener is attached before each show.
        if (activity.getProtocolDialog() == null) {
            activity.setProtocolDialog(ConfirmDialog(activity))
        }
        activity.getProtocolDialog()!!.setListener(DMSettingActivity911(activity))
        activity.getProtocolDialog()!!.show()

    }
}
