package com.ys.camera.beautiful.bean

/**
 * 意见反馈: the body of the feedback request. feedbackType is 1, 2, 3 or 99.
 */
class DMFeedback {
    var appSource: String? = null
    var appVersion: String? = null
    var deviceId: String? = null
    var content: String? = null
    var contactInformation: String? = null
    var feedbackType: Int = 1
}
