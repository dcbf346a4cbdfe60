/*
 * Quit-confirmation dialog with two buttons. The quit button notifies an optional ConfirmCallback
 * and then closes. The cancel button only closes.
 */
package app.ui.common.view.dialog

import android.content.Context
import android.view.View
import android.widget.TextView
import com.ys.camera.beautiful.R

class PermissionQuitDialog(context: Context) : AnimDialog(context) {
    private var listener: ConfirmCallback? = null
    private val layoutRes: Int

    init {
        // This value is what getLayoutId returns. It is fixed at construction.
        layoutRes = 2131427529
    }

    override fun getLayoutId(): Int {
        return layoutRes
    }

    override fun initView() {
        (findViewById<View>(R.id.bt_quit) as TextView).setOnClickListener { view ->
            if (listener != null) {
                // The callback runs before dismiss, so it fires while the dialog is still showing.
                // A null listener skips straight to closing.
                listener!!.onConfirm()
            }
            dismiss()
        }
        (findViewById<View>(R.id.bt_cancle) as TextView).setOnClickListener { view -> dismiss() }
    }

    fun setListener(onClickListen: ConfirmCallback?) {
        listener = onClickListen
    }

    /**
     * Returning null supplies no enter animator from this class.
     */
    override fun initEnterAnimator(): Nothing? {
        return null
    }

    override fun initExitAnimator(): Nothing? {
        return null
    }

    override fun initDimAmount(): Float {
        return 0.8f
    }

    interface ConfirmCallback {
        fun onConfirm()
    }
}
