/*
 * Resets the camera view, shows a saved toast, and restores the main controls after 500 ms.
 */
package com.ys.camera.beautiful.ui.camera

import lib.common.core.base.util.ToastUtils
import kotlinx.coroutines.delay

internal suspend fun DMHomeCameraActivity.saveToAlbumFlow() {
    initHomeCameraView()
    ToastUtils.showToast("已保存到相册")
    kotlinx.coroutines.delay(500)
    showMainControls()
}
