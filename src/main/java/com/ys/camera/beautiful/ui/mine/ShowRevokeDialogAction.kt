/*
 * Shows the activity's privacy-revoke dialog, creating and storing it on first use, and binds
 * ConfirmRevokeCallback as its listener before each show.
 */
package com.ys.camera.beautiful.ui.mine

import app.ui.common.view.dialog.PrivacyRevokeDialog

class ShowRevokeDialogAction(val activity: DMSettingActivity) : () -> Unit {
     override fun invoke(){
        if (activity.getProtocolDialog() == null) {
            activity.setProtocolDialog(PrivacyRevokeDialog(activity))
        }
        activity.getProtocolDialog()!!.setListener(ConfirmRevokeCallback(activity))
        activity.getProtocolDialog()!!.show()

    }
}
