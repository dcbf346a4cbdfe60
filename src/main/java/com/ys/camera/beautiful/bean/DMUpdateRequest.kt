package com.ys.camera.beautiful.bean

/**
 * The body of the update query; its callers set the fields through these methods.
 */
class DMUpdateRequest {
    private var appSource: String? = null
    private var channelName: String? = null
    private var configKey: String? = null

    fun setAppSource(appSource: String) {
        this.appSource = appSource
    }

    fun setChannelName(channelName: String) {
        this.channelName = channelName
    }

    fun setConfigKey(configKey: String) {
        this.configKey = configKey
    }
}
