// Stand-in for the lorretec ad aggregator's ad loader: nothing to load without the SDK.
package com.lorretec.support.utils

import android.app.Activity
import android.content.Context

class LuckManager private constructor() {
    fun initLuckSDK(context: Context) {}

    fun preLoad(activity: Activity) {}

    companion object {
        private val INSTANCE = LuckManager()

        fun getInstance(): LuckManager = INSTANCE
    }
}
