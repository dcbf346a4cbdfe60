package com.ys.camera.beautiful.ui.mine

import com.ys.camera.beautiful.bean.DMUpdateRequest
import lib.common.core.base.util.ChannelUtils

class DMSettingActivity51(val activity: DMSettingActivity) : () -> Unit {
     override fun invoke(){
        // Fixed app source and config key, plus the channel name read for this install.
        val request = DMUpdateRequest()
        request.setAppSource("dmxjC")
        request.setChannelName(ChannelUtils.getChannelName(activity))
        request.setConfigKey("version_message_info")
        activity.getPresenter().requestUpdate(request)

    }

}
