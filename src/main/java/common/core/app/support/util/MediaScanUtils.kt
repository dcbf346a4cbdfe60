package common.core.app.support.util

import android.content.Context
import android.media.MediaScannerConnection
import java.io.File

object MediaScanUtils {
    // Asks the media scanner to add the file to the media store.
    fun scanFile(context: Context, file: File) {
        MediaScannerConnection.scanFile(context, arrayOf(file.absolutePath), null, null)
    }
}
