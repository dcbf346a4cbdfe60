/*
 * Opens the system permission settings, by a separate route on vivo devices, then after 500 ms on
 * the activity's handler opens the usage-instructions screen over it.
 */
package com.ys.camera.beautiful.ui.mine

import android.content.Intent
import lib.common.core.base.util.PermissionHelper

class OpenPermissionSettingsAction(val activity: DMSettingActivity) : () -> Unit {
     override fun invoke(){
        // getBrand lower-cases, so "VIVO" matches too.
        if ("vivo" == activity.getBrand()) {
            PermissionHelper.openVivoSettings(activity)
        } else {
            PermissionHelper.openSettings(activity)
        }
        // Waits 500 ms after opening the settings screen before launching the usage dialog
        // activity over it.
        activity.getHandler().postDelayed({
            openAppUsageDialog(activity)
        }, 500)

    }
    companion object {
        private fun openAppUsageDialog(activity: DMSettingActivity) {
            activity.startActivity(Intent(activity, DMAppUsageDialogActivity::class.java))
        }
    }
}
