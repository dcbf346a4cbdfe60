package com.ys.camera.beautiful.ui.mine

import ext.kit.context.internals.MMDataSource

class DMSettingActivity71(val activity: DMSettingActivity) : () -> Unit {
     override fun invoke(){
        // Opens the feedback screen with no extra arguments.
        MMDataSource.startActivity(activity, DMFeedbackActivity::class.java, emptyArray())

    }
}
