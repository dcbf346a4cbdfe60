/*
 * When the reward flow finishes, stores the current time under a per-mode key such as
 * "home_func_off_3", then opens that mode's page.
 */
package com.ys.camera.beautiful.ui.camera

import common.lib.core.core.util.PrefsHelper
import com.lorretec.support.callback.LuckResultListener

internal class HomeFuncOffListener(
    private val mode: Int,
    private val activity: DMHomeCameraActivity,
) : LuckResultListener() {
    override fun onFinish() {
        PrefsHelper.putLong("home_func_off_$mode", System.currentTimeMillis())
        activity.openPage(mode)
    }
}
