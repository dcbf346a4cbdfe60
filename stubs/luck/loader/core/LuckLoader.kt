// Stand-in for the AI compose SDK's picture loader (luck.loader.core), which prepares the picked
// picture before it is sent to be composed. It hands the picture on as it is, and reports an error
// only when the picture cannot be read.
package luck.loader.core

import android.app.Activity
import java.io.File
import java.io.FileNotFoundException

interface DownloadCallback {
    fun onStart()
    fun onSuccess(file: File?)
    fun onError(e: Throwable)
}

class LuckLoader private constructor(private val source: File?) {
    var loadingState = 0

    fun loadLuck(callback: DownloadCallback) {
        callback.onStart()
        if (source != null && source.canRead()) callback.onSuccess(source)
        else callback.onError(FileNotFoundException(source?.path))
    }

    companion object {
        @JvmStatic
        fun showDefaultLuckDialog(activity: Activity, source: File?) = LuckLoader(source)
    }
}
