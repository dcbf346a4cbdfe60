/*
 * Permission-explanation dialog whose title and body text are picked by mode inside initView. The
 * setting button notifies an optional ConfirmCallback and then closes. The quit button only
 * closes. mode is a public var, but it is read only in initView, so later changes do not alter the
 * text already set.
 */
package app.ui.common.view.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.TextView
import com.ys.camera.beautiful.R

class PermissionTipDialog(context: Context, var mode: Int) : AnimDialog(context) {
    private var listener: ConfirmCallback? = null
    private val layoutRes: Int

    init {
        layoutRes = 2131427526
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {
        // mode 1: storage permission, mode 2: camera permission
        if (mode == 1) {
            (findViewById<View>(R.id.permission_before_title) as TextView).text = "温馨提示"
            (findViewById<View>(R.id.permission_before_content) as TextView).text =
                "需要获取存储权限以获取相册以及保存图片"
        } else if (mode == 2) {
            (findViewById<View>(R.id.permission_before_title) as TextView).text = "温馨提示"
            (findViewById<View>(R.id.permission_before_content) as TextView).text =
                "该功能需要获取相机权限才可正常使用"
        }
        (findViewById<View>(R.id.permission_before_quit) as TextView).setOnClickListener { view ->
            dismiss()
        }
        (findViewById<View>(R.id.permission_before_setting) as TextView).setOnClickListener { view ->
            if (listener != null) {
                // Confirmation is reported before dismiss, so the listener runs while the dialog
                // is still open. With no listener set, the button just closes.
                listener!!.onConfirm()
            }
            dismiss()
        }
    }

    override fun getLayoutId(): Int {
        return layoutRes
    }

    fun setListener(onClickListen: ConfirmCallback?) {
        listener = onClickListen
    }

    /**
     * Null here means this dialog provides no enter animator of its own.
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
