/*
 * Privacy-policy dialog with two ways out, a cancel text and a close icon. Each calls a different
 * PolicyCallback method before dismissing, which lets the caller tell them apart. setListener
 * takes a non-null callback, but the field stays null until it is called.
 */
package app.ui.common.view.dialog

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.ys.camera.beautiful.R

class PrivacyPolicyDialog(context: Context) : AnimDialog(context) {
    private var listener: PolicyCallback? = null
    private val layoutRes: Int

    init {
        layoutRes = 2131427533
    }

    override fun initView() {
        (findViewById<View>(R.id.tv_cancel) as TextView).setOnClickListener { view ->
            if (listener != null) {
                // Both exits dismiss the dialog. Only the callback method that runs tells the
                // caller which exit was used.
                listener!!.onCancel()
            }
            dismiss()
        }
        (findViewById<View>(R.id.iv_close) as ImageView).setOnClickListener { view ->
            if (listener != null) {
                listener!!.onClose()
            }
            dismiss()
        }
    }

    fun setListener(onClickListen: PolicyCallback) {
        listener = onClickListen
    }

    override fun getLayoutId(): Int {
        return layoutRes
    }

    /**
     * Null animators mean this class animates neither entry nor exit.
     */
    override fun initEnterAnimator(): Nothing? {
        return null
    }

    override fun initDimAmount(): Float {
        return 0.8f
    }

    override fun initExitAnimator(): Nothing? {
        return null
    }

    interface PolicyCallback {
        fun onCancel()
        fun onClose()
    }
}
