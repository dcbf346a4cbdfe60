package com.ys.camera.beautiful.ui.camera

import basekit.common.ui.widget.action.ActionHandler
import basekit.common.ui.widget.helper.CameraStateHelper

/**
 * 回调：mode 为 1 时调用 cameraSelector，否则重置状态
 */
class ModeCallback(
    private val mode: Int,
    private val activity: DMHomeCameraActivity,
    private val facing: Int,
    private val flag: Boolean
) : ActionHandler.Callback {
    /**
     * 执行回调
     */
    override fun execute() {
        // Only mode 1 selects a camera with facing and flag. Any other value, 0 included, resets
        // state instead.
        if (mode == 1) {
            DMHomeCameraActivity.cameraSelector(activity, facing, flag)
        } else {
            CameraStateHelper.reset(activity)
        }
    }
}
