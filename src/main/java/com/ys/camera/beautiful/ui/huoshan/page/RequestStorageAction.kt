/*
 * Permission callback that hands DMHzpActivity's gallery save to proceedWithCallback.
 */
package com.ys.camera.beautiful.ui.huoshan.page

import app.di.module.viewmodel.proceedWithCallback

class RequestStorageAction(private val activity: DMHzpActivity) : () -> Unit {
    override fun invoke() {
        proceedWithCallback(activity, SaveImageAfterStorageAction(activity))
    }
}
