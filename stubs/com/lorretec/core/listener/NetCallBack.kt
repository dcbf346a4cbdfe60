// Stand-in for the lorretec ad aggregator's config callback.
package com.lorretec.core.listener

open class NetCallBack {
    open fun finish() {}
}
