/*
 * Handles confirming a privacy revocation by showing a short notice and scheduling the app's exit.
 */
package com.ys.camera.beautiful.ui.mine

import android.widget.Toast
import app.ui.common.view.dialog.PrivacyRevokeDialog

class ConfirmRevokeCallback(val activity: DMSettingActivity) : PrivacyRevokeDialog.ConfirmCallback {
     override fun onConfirm(){
        Toast.makeText(activity, "已撤销协议，3s后将自动退出应用", Toast.LENGTH_SHORT).show()
        // 延迟退出应用
        activity.getExitHandler().postDelayed(activity.getExitRunnable(), 3000)

    }
}
