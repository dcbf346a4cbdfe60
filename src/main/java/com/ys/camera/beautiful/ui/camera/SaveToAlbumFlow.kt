package com.ys.camera.beautiful.ui.camera

import app.common.core.base.utils.ToastUtils
import kotlinx.coroutines.delay

internal suspend fun DMHomeCameraActivity.saveToAlbumFlow() {
    onSavedToAlbum()
    ToastUtils.show("已保存到相册")
    // Keeps the toast on screen for 500 ms before the follow-up runs, without blocking the thread.
    kotlinx.coroutines.delay(500)
    afterSavedToAlbum()
}
