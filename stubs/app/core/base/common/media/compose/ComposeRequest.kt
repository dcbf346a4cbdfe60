// Stand-in for the AI compose service's client (app.core.base.common.media.compose), which sends
// the picture and the effect type to the service and reports the path of the video it returns.
// This renderer writes the decoded picture as a PNG to a temporary file, on its own thread as the
// service answers, and reports that path; it reports error() only when the picture cannot be read.
package app.core.base.common.media.compose

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File
import kotlin.concurrent.thread

interface SaveResultListener {
    fun onSuccess(path: String)
    fun error()
}

class ComposeRequest {
    fun showSaveDialog(type: Int, path: String, template: String, prompt: String, index: Int, extra: String, listener: SaveResultListener) {
        thread {
            val picture = BitmapFactory.decodeFile(path)
            if (picture == null) {
                listener.error()
                return@thread
            }
            val result = File.createTempFile("compose_${type}_", ".png")
            result.outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
            listener.onSuccess(result.path)
        }
    }
}
