// Stand-in for the lorretec ad aggregator's CoreManager (not on any public repository): serves no ads.
package com.lorretec.core

import android.os.Handler
import android.os.Looper
import com.lorretec.core.listener.NetCallBack
import com.lorretec.core.manager.CoreBuilder

object CoreManager {
    const val LUCK_SPLASH = "luck_splash"
    const val LUCK_FULLVIDEO = "luck_fullvideo"
    const val LUCK_DEFAULT_REWARDVIDEO = "luck_default_rewardvideo"
    const val LUCK_NATIVE = "luck_native"

    /** The show flags of the ad config; off unless the config turns them on. */
    @JvmField var coreAllIsShow = false
    @JvmField var coreTagApp = false
    private var builder: CoreBuilder? = null

    fun init(builder: CoreBuilder) {
        this.builder = builder
    }

    /** Reports finish() on the main thread, as the SDK does once its config has arrived. */
    fun requestAllConfig(callBack: NetCallBack) {
        Handler(Looper.getMainLooper()).post { callBack.finish() }
    }

    fun getCoreAllIsShow(): Boolean = coreAllIsShow

    fun isCoreTagApp(): Boolean = coreTagApp

    fun getCoreAppLuckSource(): Int = builder?.appLuckDefaultSource ?: 7

    fun findCoreEntryByPositionId(positionId: String): Any? = null

    fun decode(value: String): String = value

    fun reportCoreAgreementClick() {}

    fun deviceCoreActive() {}

    fun isCoreMarker(): Boolean = false
}
