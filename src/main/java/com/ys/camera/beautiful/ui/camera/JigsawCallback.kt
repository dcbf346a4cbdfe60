/*
 * Switches the home camera page between jigsaw and normal shooting each time it is invoked,
 * working only on the activity's fields and views. Each call flips isJigsawMode, sets
 * continuousCount to 1 and clears the continuous-shot tip. It then sets jigsawModel to 1 or 0 and
 * swaps which buttons and panels are visible. It ends with the activity's applyFrameLayout, so
 * that method sees the new flag, model and views.
 */
package com.ys.camera.beautiful.ui.camera

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.ys.camera.beautiful.R

/**
 * 切换拼图模式的操作类
 *
 */
class JigsawCallback(private val activity: DMHomeCameraActivity) : () -> Unit {
    /**
     * 执行模式切换
     */
    override operator fun invoke() {
        toggleJigsawMode()
    }

    /**
     * 切换模式并更新界面
     */
    private fun toggleJigsawMode() {
        // 取反当前开关状态
        activity.isJigsawMode = !activity.isJigsawMode

        // The continuous count is set to 1 on every tap, whichever way the flag flips. Only the toggled flag picks
        // the layout below.
        activity.continuousCount = 1

        // 设置按钮样式
        val drawable = activity.resources.getDrawable(2131492938, null)
        // setCompoundDrawables draws nothing until a drawable has bounds, so each drawable here is
        // first sized to its minimum width and height.
        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        val continuousText = activity.findViewById<TextView>(R.id.home_camera_image_continuous)
        continuousText.setCompoundDrawables(null, drawable, null, null)
        // The continuous tip is hidden and emptied in both directions of the toggle, so it never
        // carries over into either mode.
        activity.findViewById<LinearLayout>(R.id.home_camera_tip_continuous).visibility = View.GONE
        activity.findViewById<TextView>(R.id.home_camera_tip_continuous_model).text = ""

        if (activity.isJigsawMode) {
            // jigsawModel is 1 exactly when isJigsawMode is true and 0 when it is false, so the
            // two stay paired after every call.
            activity.jigsawModel = 1

            val drawableTrue = activity.resources.getDrawable(2131492941, null)
            drawableTrue.setBounds(0, 0, drawableTrue.minimumWidth, drawableTrue.minimumHeight)
            val jigsawText = activity.findViewById<TextView>(R.id.home_camera_image_jigsaw)
            jigsawText.setCompoundDrawables(null, drawableTrue, null, null)
            activity.findViewById<TextView>(R.id.home_camera_image_continuous).visibility = View.GONE

            val drawablePalacesTrue = activity.resources.getDrawable(2131492947, null)
            drawablePalacesTrue.setBounds(0, 0, drawablePalacesTrue.minimumWidth, drawablePalacesTrue.minimumHeight)
            val palacesText = activity.findViewById<TextView>(R.id.home_camera_image_palaces)
            palacesText.setCompoundDrawables(null, drawablePalacesTrue, null, null)
            // In jigsaw mode the palaces button takes the continuous button's place, and the full
            // preview panel gives way to the return icon; the else branch reverses each of these
            // four visibilities.
            activity.findViewById<TextView>(R.id.home_camera_image_palaces).visibility = View.VISIBLE
            activity.findViewById<ConstraintLayout>(R.id.home_camera_preview_all).visibility = View.GONE
            activity.findViewById<ImageView>(R.id.home_camera_jigsaw_return).visibility = View.VISIBLE
        } else {
            activity.jigsawModel = 0

            // The jigsaw button gets the same drawable that the jigsaw branch gives the palaces
            // button.
            val drawableFalse = activity.resources.getDrawable(2131492947, null)
            drawableFalse.setBounds(0, 0, drawableFalse.minimumWidth, drawableFalse.minimumHeight)
            val jigsawTextFalse = activity.findViewById<TextView>(R.id.home_camera_image_jigsaw)
            jigsawTextFalse.setCompoundDrawables(null, drawableFalse, null, null)
            activity.findViewById<TextView>(R.id.home_camera_image_continuous).visibility = View.VISIBLE
            activity.findViewById<TextView>(R.id.home_camera_image_palaces).visibility = View.GONE
            activity.findViewById<ConstraintLayout>(R.id.home_camera_preview_all).visibility = View.VISIBLE
            activity.findViewById<ImageView>(R.id.home_camera_jigsaw_return).visibility = View.GONE
        }

        activity.applyFrameLayout()
    }
}
