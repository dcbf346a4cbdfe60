// Stand-in for the lorretec ad aggregator's ad request builder: no ad is served, so a started ad
// reports onFailed() then onFinish().
package com.lorretec.support.utils

import android.app.Activity
import android.view.ViewGroup
import com.lorretec.support.callback.LuckResultListener

class LuckBuilder private constructor(private val listener: LuckResultListener?) {
    fun start() {
        listener?.onFailed()
        listener?.onFinish()
    }

    class Builder(activity: Activity, entry: Any?) {
        private var listener: LuckResultListener? = null

        fun addPreload(preload: Boolean) = this
        fun addContainer(container: ViewGroup) = this
        fun addType(type: Int) = this
        fun addLuckResultListener(listener: LuckResultListener) = apply { this.listener = listener }
        fun builder() = LuckBuilder(listener)
    }
}
