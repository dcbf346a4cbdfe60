// Stand-in for the lorretec ad aggregator's ad result listener.
package com.lorretec.support.callback

open class LuckResultListener {
    open fun onSuccess() {}
    open fun onFinish() {}
    open fun onComplete(position: Int, positionId: String) {}
    open fun onFailed() {}
}
