package com.ys.camera.beautiful.ui.camera

import android.Manifest
import android.content.pm.PackageManager
import android.util.Size
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.ys.camera.beautiful.R
import image.view.helper.BackgroundImageHelper

/**
 * 更新比例操作类
 *
 */
class UpdateProportionAction(private val activity: DMHomeCameraActivity) : () -> Unit {
    /**
     * 执行更新比例操作
     */
    override operator fun invoke() {
        updateProportion()
    }

    /**
     * 更新比例
     */
    private fun updateProportion() {
        // 按当前高度循环切换到下一种输出尺寸，并更新比例图标
        val height = activity.getPreviewSize().height
        // With w = the screen width, each tap moves the size on by the current height:
        // 4:3 (ratio4To3Value*w) goes to w×w, w goes to 16:9 (ratio16To9Value*w), 16:9 goes to the
        // full screen, and anything else goes back to 4:3. Products are cut down
        // by toInt before comparing. For example, 1.333 × 1080 = 1439.64 gives 1439, so a height
        // of 1440 would not match.
        if (height == (activity.ratio4To3Value * activity.getScreenWidth()).toInt()) {
            activity.setPreviewSize(Size(
                activity.getScreenWidth(),
                activity.getScreenWidth())
            )
            val proportionImage = activity.findViewById<ImageView>(R.id.home_camera_image_proportion)
            BackgroundImageHelper.setBackgroundRes(proportionImage, 2131492883)
            val textCropping = activity.findViewById<TextView>(R.id.home_camera_image_Cropping)
            textCropping.setTextColor(activity.resources.getColor(2131034226))
        } else if (height == activity.getScreenWidth()) {
            activity.setPreviewSize(Size(
                activity.getScreenWidth(),
                (activity.ratio16To9Value * activity.getScreenWidth()).toInt())
            )
            val proportionImage = activity.findViewById<ImageView>(R.id.home_camera_image_proportion)
            BackgroundImageHelper.setBackgroundRes(proportionImage, 2131492885)
            val textCropping = activity.findViewById<TextView>(R.id.home_camera_image_Cropping)
            textCropping.setTextColor(activity.resources.getColor(2131034226))
        } else if (height == (activity.ratio16To9Value * activity.getScreenWidth()).toInt()) {
            activity.setPreviewSize(Size(
                activity.getScreenWidth(),
                activity.getScreenHeight())
            )
            val proportionImage = activity.findViewById<ImageView>(R.id.home_camera_image_proportion)
            BackgroundImageHelper.setBackgroundRes(proportionImage, 2131492886)
            val textCropping = activity.findViewById<TextView>(R.id.home_camera_image_Cropping)
            textCropping.setTextColor(activity.resources.getColor(2131034226))
            val textSpecialEffects = activity.findViewById<TextView>(R.id.home_camera_image_special_effects)
            // Only this branch recolours the special-effects text; the other branches leave its
            // colour as it was.
            textSpecialEffects.setTextColor(activity.resources.getColor(com.vivo.mobad.R.color.colorAccent))
        } else {
            // Any height none of the above match falls back to the 4:3 size, so the
            // cycle always lands on a known size.
            activity.setPreviewSize(Size(
                activity.getScreenWidth(),
                (activity.ratio4To3Value * activity.getScreenWidth()).toInt())
            )
            val proportionImage = activity.findViewById<ImageView>(R.id.home_camera_image_proportion)
            BackgroundImageHelper.setBackgroundRes(proportionImage, 2131492884)
            val textCropping = activity.findViewById<TextView>(R.id.home_camera_image_Cropping)
            textCropping.setTextColor(activity.resources.getColor(2131034226))
        }

        // 检查相机权限
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) ==
            PackageManager.PERMISSION_GRANTED) {
            // 启动相机
            activity.bindCameraUseCases()
        }

        // This runs even when the camera permission is missing and the camera was not restarted.
        activity.applyFrameLayout()
    }
}
