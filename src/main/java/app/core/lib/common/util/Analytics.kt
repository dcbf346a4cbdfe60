/*
 * Reports one analytics event with a label through MobclickAgent, using the application context.
 */
package app.core.lib.common.util

import com.umeng.analytics.MobclickAgent
import com.ys.camera.beautiful.app.DMMyApplication

object Analytics {
    fun onEvent(eventId: String, label: String) {
        MobclickAgent.onEvent(DMMyApplication.CONTEXT, eventId, label)
    }
}
