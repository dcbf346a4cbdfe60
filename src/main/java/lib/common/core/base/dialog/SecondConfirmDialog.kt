/*
 * A two-button AlertDialog. The positive button calls the ConfirmCallback given to setListener,
 * and the negative button only lets the dialog close. The listener is read at click time, so it
 * may be set after construction.
 */
package lib.common.core.base.dialog

import android.app.Activity
import android.app.AlertDialog

/** The update prompt: "立即更新" calls the listener back, "以后再说" only closes. */
class SecondConfirmDialog(activity: Activity, type: Int) : AlertDialog(activity) {
    private var listener: ConfirmCallback? = null

    init {
        setTitle("发现新版本")
        setMessage("是否立即更新？")
        setButton(BUTTON_POSITIVE, "立即更新") { _, _ -> listener?.onConfirm() }
        setButton(BUTTON_NEGATIVE, "以后再说") { _, _ -> }
    }

    fun setListener(listener: ConfirmCallback) {
        this.listener = listener
    }

    interface ConfirmCallback {
        fun onConfirm()
    }
}
