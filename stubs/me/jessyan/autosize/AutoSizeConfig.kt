// Stand-in for AndroidAutoSize's AutoSizeConfig: the members the app calls.
package me.jessyan.autosize

import me.jessyan.autosize.external.ExternalAdaptManager

/**
 * Singleton that hands out one shared ExternalAdaptManager.
 */
class AutoSizeConfig private constructor() {
    private val externalAdaptManager = ExternalAdaptManager()

    fun getExternalAdaptManager(): ExternalAdaptManager = externalAdaptManager

    companion object {
        private val INSTANCE = AutoSizeConfig()

        @JvmStatic
        fun getInstance(): AutoSizeConfig = INSTANCE
    }
}
