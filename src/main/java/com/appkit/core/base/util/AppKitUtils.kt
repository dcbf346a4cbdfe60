/*
 * Each object only forwards to ClickUtils, showToast, StatusBarUtil or openAppSettings, so their
 * behaviour, such as the repeated-tap guard, comes from those helpers.
 */
package com.appkit.core.base.util

import android.app.Activity
import android.view.View
import app.module.common.base.util.ClickUtils
import app.module.common.base.util.StatusBarUtil
import app.module.common.base.util.openAppSettings
import app.module.common.base.util.showToast

// The same helpers as app.module.common.base.util, under the names DMSelectPictureActivity calls.

object ClickHelper {
    interface OnClickListener {
        fun onClick()
    }

    /**
     * Wraps the page's listener in the ClickUtils interface, so a second tap on the same view
     * within 500 ms is dropped.
     */
    fun setClickListener(view: View, listener: OnClickListener) =
        ClickUtils.doOnClick(view, object : ClickUtils.OnEventClickListener {
            override fun onEventClick() = listener.onClick()
        })
}

object ToastHelper {
    fun show(message: String?) = showToast(message)
}

object SystemBarHelper {
    /**
     * Adds the status bar's height to the view's top margin.
     */
    fun fitLayout(activity: Activity, view: View) = StatusBarUtil.setMargin(activity, view)

    fun applyStyle(activity: Activity) = StatusBarUtil.darkMode(activity)
}

object PermissionSettingUtils {
    fun open(activity: Activity) = openAppSettings(activity)
}
