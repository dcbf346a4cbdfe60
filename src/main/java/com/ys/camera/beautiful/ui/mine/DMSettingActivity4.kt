package com.ys.camera.beautiful.ui.mine

/**
 * Callback that only forwards to the activity's update check.
 */
class DMSettingActivity4(val activity: DMSettingActivity) : () -> Unit {
     override fun invoke(){
        activity.checkUpdate()

    }

}
