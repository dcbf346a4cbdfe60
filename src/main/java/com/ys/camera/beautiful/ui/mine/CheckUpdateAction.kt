/*
 * Function object that, when invoked, delegates to the setting activity's update check.
 */
package com.ys.camera.beautiful.ui.mine

class CheckUpdateAction(val activity: DMSettingActivity) : () -> Unit {
     override fun invoke(){
        activity.checkUpdate()

    }

}
