package com.ys.camera.beautiful.ui.camera

import app.common.core.base.utils.StatsReporter
import com.lorretec.support.callback.LuckResultListener

internal class HomeFuncOffListener(
    private val mode: Int,
    private val activity: DMHomeCameraActivity,
) : LuckResultListener() {
    override fun onFinish() {
        // The key carries the mode, e.g. mode 3 gives "home_func_off_3".
        StatsReporter.recordTime("home_func_off_$mode", System.currentTimeMillis())
        activity.updateHomeState(mode)
    }
}
