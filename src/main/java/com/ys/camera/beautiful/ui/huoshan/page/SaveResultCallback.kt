/*
 * Receives the compose result for DMHzpActivity on the UI thread: success closes the loading
 * dialog and plays the path, while an error swaps the loading dialog for a progress dialog.
 */
package com.ys.camera.beautiful.ui.huoshan.page

import app.core.base.common.media.compose.SaveResultListener

class SaveResultCallback(private val activity: DMHzpActivity) : SaveResultListener {

    override fun onSuccess(path: String) {
        activity.runOnUiThread {
            activity.showLoadingState(true)
            activity.loadFromPath(path)
        }
    }

    override fun error() {
        activity.runOnUiThread {
            activity.showLoadingState(false)
        }
    }
}
