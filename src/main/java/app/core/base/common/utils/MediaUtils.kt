package app.core.base.common.utils

import android.content.Context
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Environment
import android.view.View
import app.module.common.base.util.showToast
import com.ys.camera.beautiful.R
import java.io.File

// The compose page's names for the app's toast, click and file helpers.

object ToastUtils {
    fun show(message: String?) = showToast(message)
}

object ClickUtils {
    interface OnClickListener {
        fun onClick()
    }

    fun setClickListener(view: View, listener: OnClickListener) =
        app.module.common.base.util.ClickUtils.doOnClick(view, object : app.module.common.base.util.ClickUtils.OnEventClickListener {
            override fun onEventClick() = listener.onClick()
        })
}

/** A path or a Uri string as a Uri. */
fun parseUri(path: String?): Uri? = path?.let { Uri.parse(it) }

fun getUriFromPath(path: String?): Uri? = path?.let { Uri.fromFile(File(it)) }

fun toPath(uri: Uri?): String = uri?.path.orEmpty()

fun getFileFromUri(uri: Uri?): File? = uri?.path?.let { File(it) }

/** The picked picture's file, as the compose loader takes it. */
fun getLuckId(imageUri: String?): File? = getFileFromUri(parseUri(imageUri))

/** Copies the file into the shared Pictures/<app name> folder and has the media scanner index it. */
fun saveToGallery(context: Context, path: String): Boolean = try {
    val dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), context.getString(R.string.app_name))
    val saved = File(path).copyTo(File(dir, File(path).name), true)
    MediaScannerConnection.scanFile(context, arrayOf(saved.path), null, null)
    true
} catch (e: Exception) {
    false
}
