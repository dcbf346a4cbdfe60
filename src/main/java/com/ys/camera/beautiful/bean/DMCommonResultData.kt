package com.ys.camera.beautiful.bean

/**
 * The result of a request: Success with the answer's data, or Error with what went wrong.
 */
sealed class DMCommonResultData<out T> {
    data class Success<out T>(val data: T?) : DMCommonResultData<T>()
    data class Error(val exception: Exception) : DMCommonResultData<Nothing>()
}
