/*
 * Calls DMHzpActivity's saveImageAfterStorageAction for saves on Android 10 and below.
 */
package com.ys.camera.beautiful.ui.huoshan.page

class SaveImageAction(private val activity: DMHzpActivity) : () -> Unit {
    override fun invoke() {
        activity.saveImageAfterStorageAction()
    }
}
