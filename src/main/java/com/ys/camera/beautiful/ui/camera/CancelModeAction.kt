/*
 * Handles the cancel button as a function object. When the activity's continuous count is 1,
 * invoking it takes one photo at once. For any other count, it puts the screen into a shooting
 * state: it sets mode to 2, hides the toolbar, preview panel, shutter, completion panel and
 * continuous tip, shows only the cancel image, and starts the activity's countdown timer. All
 * state it reads and writes lives on the activity passed in, and the class keeps none of its own.
 */
package com.ys.camera.beautiful.ui.camera

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.ys.camera.beautiful.R

/**
 * 取消模式操作类
 *
 */
class CancelModeAction(private val activity: DMHomeCameraActivity) : () -> Unit {
    /**
     * 执行取消模式切换
     */
    override operator fun invoke() {
        switchToCancel()
    }

    /**
     * 切换到取消模式
     */
    private fun switchToCancel() {
        // When the continuous count is 1, a single photo is taken and none of the views below or
        // the countdown are touched.
        if (activity.continuousCount == 1) {
            // 重置状态
            activity.takePhoto()
            return
        }

        // Mode is written only after the single-shot check, so a count of 1 returns with mode left
        // as it was.
        activity.mode = 2

        // 设置视图状态
        activity.findViewById<ImageView>(R.id.home_camera_image_mine).visibility = View.GONE
        activity.findViewById<ImageView>(R.id.home_camera_image_proportion).visibility = View.GONE
        activity.findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.GONE
        activity.findViewById<LinearLayout>(R.id.home_camera_left_all).visibility = View.GONE
        activity.findViewById<ConstraintLayout>(R.id.home_camera_preview_all).visibility = View.GONE
        activity.findViewById<ImageView>(R.id.home_camera_image_take_picture).visibility = View.GONE
        activity.findViewById<RelativeLayout>(R.id.home_camera_complete_all).visibility = View.GONE
        activity.findViewById<LinearLayout>(R.id.home_camera_tip_continuous).visibility = View.GONE
        // After all the other controls are hidden, the cancel image is the only one of these views
        // left visible.
        activity.findViewById<ImageView>(R.id.home_camera_image_cancel).visibility = View.VISIBLE

        // 开始倒计时
        activity.countdownTimer.start()
    }
}
