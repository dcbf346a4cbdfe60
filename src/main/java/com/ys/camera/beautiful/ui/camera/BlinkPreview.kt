package com.ys.camera.beautiful.ui.camera

import android.view.View
import androidx.camera.view.PreviewView
import com.ys.camera.beautiful.R
import kotlinx.coroutines.delay

/**
 * 每隔一秒显示预览并拍一张，共拍 continuousCount 张
 *
 */
suspend fun DMHomeCameraActivity.blinkPreview() {
    val ratio: Int = continuousCount

    // The loop runs continuousCount times, and zero or a negative value runs nothing. Steps 0 to
    // ratio-1 come one second apart.
    for (i in 0 until ratio) {
        // 延迟1秒后显示预览
        delay(1000)

        // 显示预览视图
        findViewById<PreviewView>(R.id.home_camera_previewView).visibility = View.VISIBLE

        // 执行预览切换步骤
        takePhoto(i)
    }
}
