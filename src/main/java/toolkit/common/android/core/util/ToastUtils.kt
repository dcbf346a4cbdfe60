package toolkit.common.android.core.util

import app.module.common.base.util.showToast

/** The feedback page's name for the app's toast. */
object ToastUtils {
    fun showShort(message: String?) = showToast(message)
}
