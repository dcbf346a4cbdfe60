package app.common.base.core.utils

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.os.Environment
import android.view.View
import android.widget.RelativeLayout
import app.core.common.base.storage.PrefsHelper
import app.module.common.base.util.ClickUtils
import app.module.common.base.util.StatusBarUtil
import app.module.common.base.util.showToast as appToast
import com.umeng.analytics.MobclickAgent
import com.ys.camera.beautiful.R
import com.ys.camera.beautiful.app.DMMyApplication
import java.io.File
import java.io.FileOutputStream

// The sticker page's names for the app's toast, click, status-bar, album and statistics helpers.

object ToastUtil {
    fun showToast(message: String?) = appToast(message)
}

object ViewClickHelper {
    interface OnClickListener {
        fun onClick()
    }

    fun bindClick(view: View, listener: OnClickListener) =
        ClickUtils.doOnClick(view, object : ClickUtils.OnEventClickListener {
            override fun onEventClick() = listener.onClick()
        })
}

object ToolbarHelper {
    fun setupTopBar(activity: Activity, view: RelativeLayout) = StatusBarUtil.setMargin(activity, view)

    fun init(activity: Activity) = StatusBarUtil.darkMode(activity)
}

object ImageSaver {
    /** Writes the bitmap as a JPEG into the shared Pictures/<app name> folder; returns its path. */
    fun saveImage(bitmap: Bitmap, context: Context): String {
        val dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), context.getString(R.string.app_name))
        dir.mkdirs()
        val file = File(dir, "sticker_${System.currentTimeMillis()}.jpg")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) }
        return file.path
    }
}

object StickerStatistics {
    fun onStickerSelected(tag: String) = MobclickAgent.onEvent(DMMyApplication.CONTEXT, tag)

    /** Remembers in the app's store that this sticker was used. */
    fun setStickerFlag(tag: String, used: Boolean) = PrefsHelper.of(PrefsHelper.STORE).putBoolean(tag, used)
}
