/*
 * show builds a dialog whose text carries two click spans, each opening a stored web page; agree
 * writes a flag before dismissing and calling onAgree, and refuse raises a second dialog whose
 * confirmation dismisses the agreement dialog and calls onRefuse. The helper keeps no fields, so
 * every caller shares one stateless instance.
 */
package lib.common.core.app.ui.agreement

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.ui.common.view.dialog.PermissionQuitDialog
import app.webview.WebViewLauncher
import com.blankj.utilcode.util.SpanUtils
import com.ys.camera.beautiful.R
import lib.common.core.app.util.AppPrefs

/**
 * The first-run dialog with the user agreement and the privacy policy. Its links open the pages
 * the splash stored; refusing asks once more through PermissionQuitDialog before onRefuse.
 */
class AgreementDialogHelper private constructor() {

    fun show(activity: Activity, listener: AgreementListener) {
        val dialog = Dialog(activity, R.style.ContactDialogStyle)
        dialog.setContentView(R.layout.dialog_agreement)
        // Back and outside taps leave it open; only agreeing or a confirmed refusal dismisses it.
        dialog.setCancelable(false)
        val linkColor = ContextCompat.getColor(activity, R.color.colorPrimary)
        // Each setClickSpan applies to the piece appended just before it, so only the
        // user-agreement and privacy names become links.
        SpanUtils.with(dialog.findViewById<TextView>(R.id.tv_agreement_content))
            .append(activity.getString(R.string.agreement_content_start))
            .append(activity.getString(R.string.agreement_user))
            .setClickSpan(linkColor, false, View.OnClickListener {
                openPage(activity, "user_agreement", "用户协议")
            })
            .append(activity.getString(R.string.agreement_and))
            .append(activity.getString(R.string.agreement_privacy))
            .setClickSpan(linkColor, false, View.OnClickListener {
                openPage(activity, "privacy_agreement", "隐私政策")
            })
            .append(activity.getString(R.string.agreement_content_end))
            .create()
        // The flag is written before onAgree, so the listener already sees it.
        dialog.findViewById<TextView>(R.id.tv_agreement_agree).setOnClickListener {
            // Read by the splash: the agreement click is reported only when this flag is set.
            AppPrefs.putFlag("agreementDialogIsClick", true)
            dialog.dismiss()
            listener.onAgree()
        }
        dialog.findViewById<TextView>(R.id.tv_agreement_refuse).setOnClickListener {
            // The agreement dialog stays up behind the quit dialog and is dismissed only once the
            // quit is confirmed.
            val quitDialog = PermissionQuitDialog(activity)
            quitDialog.setListener(object : PermissionQuitDialog.ConfirmCallback {
                override fun onConfirm() {
                    dialog.dismiss()
                    listener.onRefuse()
                }
            })
            quitDialog.show()
        }
        dialog.show()
    }

    /**
     * With no stored address, null or empty, a link tap does nothing.
     */
    private fun openPage(activity: Activity, key: String, title: String) {
        val url = AppPrefs.getString(key)
        if (!url.isNullOrEmpty()) {
            WebViewLauncher.openWebView(activity, url, title)
        }
    }

    interface AgreementListener {
        fun onAgree()
        fun onRefuse()
    }

    companion object {
        val instance: AgreementDialogHelper by lazy { AgreementDialogHelper() }
    }
}
