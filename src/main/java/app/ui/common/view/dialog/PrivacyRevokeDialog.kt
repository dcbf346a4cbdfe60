/*
 * Dialog confirming revocation of privacy-policy consent, built on an Activity. The sure button
 * notifies an optional ConfirmCallback and then dismisses, while cancel only dismisses. initView
 * also fills the content view with a warning built from fixed sentences and the app name.
 */
package app.ui.common.view.dialog

import android.animation.AnimatorSet
import android.app.Activity
import android.view.View
import android.widget.TextView
import com.ys.camera.beautiful.R
import com.blankj.utilcode.util.SpanUtils
import app.di.module.viewmodel.setClickListener

class PrivacyRevokeDialog(val activity: Activity) : AnimDialog(activity) {
    private var listener: ConfirmCallback? = null

    override fun initView() {

        findViewById<TextView>(R.id.tv_sure).setClickListener {
            if (listener != null) {
                listener!!.onConfirm()
            }
            dismiss()
        }
        findViewById<TextView>(R.id.tv_cancel).setClickListener {
            dismiss()
        }
        // SpanUtils collects the appended pieces, and create() at the end writes the joined text
        // into tv_content.
        val item = SpanUtils.with(findViewById<View>(R.id.tv_content) as TextView)
        item.append(
            "撤销同意隐私政策及用户协议后，将清空当前所有信息并退出应用。如果您撤回对"
        )
        // The app name from com.qq.e.R.string.app_name is spliced between the fixed sentences
        // three times, once at each point where the warning names the app.
        item.append(
            context.getString(com.qq.e.R.string.app_name)
        )
        item.append(
            "隐私政策的同意，我们将会停止收集您的个人信息，并按照法律规定删除应用所收集的个人信息，但其他法律法规对于个人信息保存期限有明确规定的除外。因为"
        )
        item.append(
            context.getString(com.qq.e.R.string.app_name)
        )
        item.append(
            "服务的提供依赖于必要的个人信息收集，如您撤销同意，则视为您不同意我们继续向您提供"
        )
        item.append(
            context.getString(com.qq.e.R.string.app_name)
        )
        item.append("的服务。确定撤销?")
        item.create()
    }

    /**
     * Returns the current callback, which is null until setListener is called.
     */
    fun getListener(): ConfirmCallback? {
        return listener
    }

    fun setListener(onClickListen: ConfirmCallback) {
        listener = onClickListen
    }

    override fun initEnterAnimator(): AnimatorSet? {
        return null
    }

    override fun initExitAnimator(): AnimatorSet? {
        return null
    }

    override fun initDimAmount(): Float {
        return 0.8f
    }

    override fun getLayoutId(): Int {
        // The layout value is returned directly here rather than kept in a field.
        return 2131427520
    }

    interface ConfirmCallback {
        fun onConfirm()
    }
}
