package com.ys.camera.beautiful.util

import com.ys.camera.beautiful.bean.DMCommonResultData

/**
 * Runs a request; a failure on the way (no connection, bad answer) becomes an Error.
 */
suspend fun <T> executeRequest(block: suspend () -> DMCommonResultData<T>): DMCommonResultData<T> =
    try {
        block()
    } catch (e: Exception) {
        DMCommonResultData.Error(e)
    }
