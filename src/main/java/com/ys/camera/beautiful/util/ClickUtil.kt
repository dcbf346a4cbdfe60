package com.ys.camera.beautiful.util

import android.view.View
import app.module.common.base.util.ClickUtils

/** The camera page's name for the app's click helper, which ignores repeated taps within 500 ms. */
object ClickUtil {
    interface OnClickCallback {
        fun onClick()
    }

    fun singleClick(view: View, callback: OnClickCallback) =
        ClickUtils.doOnClick(view, object : ClickUtils.OnEventClickListener {
            override fun onEventClick() = callback.onClick()
        })
}
