/*
 * Opens the settings screen: invoking this object starts DMSettingActivity from the given activity
 * with a plain intent carrying no extras.
 */
package com.ys.camera.beautiful.ui.camera

import android.content.Intent
import com.ys.camera.beautiful.ui.mine.DMSettingActivity

/**
 * 打开设置操作类
 *
 */
class OpenSettingsAction(private val activity: DMHomeCameraActivity) : () -> Unit {
    /**
     * 执行打开设置操作
     */
    override operator fun invoke() {
        openSettings()
    }

    /**
     * 打开设置界面
     */
    private fun openSettings() {
        activity.startActivity(Intent(activity, DMSettingActivity::class.java))
    }
}
