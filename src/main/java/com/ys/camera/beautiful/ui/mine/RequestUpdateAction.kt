/*
 * Builds an update request tagged with an app source, the install channel and a config key, then
 * hands it to the activity's presenter.
 */
package com.ys.camera.beautiful.ui.mine

import com.ys.camera.beautiful.bean.DMUpdateRequest
import app.core.lib.common.util.ChannelUtil

class RequestUpdateAction(val activity: DMSettingActivity) : () -> Unit {
     override fun invoke(){
        val request = DMUpdateRequest()
        request.setAppSource("dmxjC")
        request.setChannelName(ChannelUtil.getChannel(activity))
        request.setConfigKey("version_message_info")
        // Sending is left to the presenter, and nothing here reads a response.
        activity.getPresenter().requestUpdate(request)

    }

}
