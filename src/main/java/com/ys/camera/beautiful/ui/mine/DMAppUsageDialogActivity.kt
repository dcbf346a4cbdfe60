package com.ys.camera.beautiful.ui.mine

import android.view.View
import com.ys.camera.beautiful.R
import com.ys.camera.beautiful.ui.base.BaseDMActivity

/** Shown over the system settings page: how to switch the app's permissions on. */
class DMAppUsageDialogActivity : BaseDMActivity() {
    override fun getLayoutId(): Int = R.layout.dm_activity_app_usage

    override fun setListener() {
        title = "权限设置说明"
        findViewById<View>(R.id.tv_close).setOnClickListener { finish() }
    }
}
