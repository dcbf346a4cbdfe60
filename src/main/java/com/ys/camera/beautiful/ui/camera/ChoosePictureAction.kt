/*
 * Opens the picture chooser: invoking this object starts DMChoosePictureActivity from the given
 * activity with a plain intent carrying no extras.
 */
package com.ys.camera.beautiful.ui.camera

import android.content.Intent

/**
 * 选择照片操作类
 *
 */
class ChoosePictureAction(private val activity: DMHomeCameraActivity) : () -> Unit {
    /**
     * 执行选择照片操作
     */
    override operator fun invoke() {
        openChoosePicture()
    }

    /**
     * 打开选择照片界面
     */
    private fun openChoosePicture() {
        activity.startActivity(Intent(activity, DMChoosePictureActivity::class.java))
    }
}
