/*
 * Wraps a server response: apiData returns the payload only on code 200 and otherwise throws
 * ApiException.
 */
package com.ys.camera.beautiful.api

import app.core.lib.common.net.ApiException

data class DMCommonResult<T>(
    val code: Int,
    val message: String,
    var data: T?,
) {
    fun apiData(): T? {
        if (code == 200) {
            return data
        } else {
            throw ApiException(code, message)
        }
    }
}
