/*
 * Calls DMHzpActivity's saveImageAfterStorageAction when RequestStorageAction passes it to
 * proceedWithCallback.
 */
package com.ys.camera.beautiful.ui.huoshan.page

class SaveImageAfterStorageAction(private val activity: DMHzpActivity) : () -> Unit {
    override fun invoke() {
        activity.saveImageAfterStorageAction()
    }
}
