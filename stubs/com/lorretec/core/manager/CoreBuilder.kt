// Stand-in for the lorretec ad aggregator's settings holder.
package com.lorretec.core.manager

/**
 * Settings singleton; appLuckDefaultSource starts at 7.
 */
class CoreBuilder private constructor() {
    var appSource: String? = null
    var appChannel: String? = null
    var isDebug = false
    var appTheme: String? = null
    var clazzName: String? = null
    var appLuckDefaultSource = 7
    var topOnAppkey: String? = null
    var topOnAppId: String? = null
    var toBixAppId: String? = null

    companion object {
        private val INSTANCE = CoreBuilder()

        fun instance(): CoreBuilder = INSTANCE
    }
}
