// Stand-in for Umeng's MobclickAgent: events stay in the device log, nothing is sent.
package com.umeng.analytics

import android.content.Context
import android.util.Log

object MobclickAgent {
    enum class PageMode { AUTO }

    fun setPageCollectionMode(mode: PageMode) {}

    fun onEvent(context: Context, eventId: String) {
        Log.d("MobclickAgent", eventId)
    }

    fun onEvent(context: Context, eventId: String, label: String) {
        Log.d("MobclickAgent", "$eventId $label")
    }
}
