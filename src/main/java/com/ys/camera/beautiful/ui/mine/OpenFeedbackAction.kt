/*
 * Invocable action that opens the feedback screen from the setting activity through an explicit
 * intent.
 */
package com.ys.camera.beautiful.ui.mine

import android.content.Intent

class OpenFeedbackAction(val activity: DMSettingActivity) : () -> Unit {
     override fun invoke(){
        activity.startActivity(Intent(activity, DMFeedbackActivity::class.java))

    }
}
