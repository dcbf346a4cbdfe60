/*
 * Puts ad steps in front of caller actions. When CoreManager reports both getCoreAllIsShow and
 * isCoreTagApp as true, a PrivacyPolicyDialog is shown and its buttons start a LuckBuilder run.
 * The run's listener, or the dialog itself, then invokes the caller's callback; otherwise the
 * callback runs at once. showDefaultLuckDialog requires a completed rewarded video on either
 * button before continuing. loadNativeLuck fills a given container under the same gate.
 */
package app.di.module.viewmodel

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.lorretec.core.CoreManager
import com.lorretec.support.callback.LuckResultListener
import com.lorretec.support.utils.LuckBuilder
import com.ys.camera.beautiful.app.DMMyApplication
import app.ui.common.view.dialog.PrivacyPolicyDialog

fun Activity.showLuckDialog(callback: (() -> Unit)?) {
    // Both flags must be true; if either is false, no dialog or ad appears and the callback runs
    // immediately in the else branch.
    if (CoreManager.getCoreAllIsShow() && CoreManager.isCoreTagApp()) {
        val optionDialog = PrivacyPolicyDialog(this)
        optionDialog.setListener(object : PrivacyPolicyDialog.PolicyCallback {
            override fun onCancel() {
                LuckBuilder.Builder(
                    this@showLuckDialog,
                    if (CoreManager.getCoreAppLuckSource() == 7){
                        null
                    }else{
                        CoreManager.findCoreEntryByPositionId(CoreManager.decode(CoreManager.LUCK_FULLVIDEO))
                    }).addPreload(true).addLuckResultListener(object : LuckResultListener() {
                    // The callback is tied to onFinish here, not to onComplete as in
                    // showDefaultLuckDialog.
                    override fun onFinish() {
                        callback?.invoke()
                    }
                }).builder().start()
            }

            override fun onClose() {
                // Closing the dialog continues to the callback without starting any ad.
                callback?.invoke()
            }

        })
        optionDialog.show()
    } else {
        callback?.invoke()
    }
}

// Runs the callback directly, without showing any ad.
fun Activity.runLuckCallback(callback: (() -> Unit)?) {
    callback?.invoke()
}

// The call form the pages use for runLuckCallback.
fun proceedWithCallback(activity: Activity, callback: (() -> Unit)?) = activity.runLuckCallback(callback)

fun Activity.showDefaultLuckDialog(callback: (() -> Unit)?){
    if (CoreManager.getCoreAllIsShow() && CoreManager.isCoreTagApp()) {
        val optionDialog = PrivacyPolicyDialog(this)
        optionDialog.setListener(object : PrivacyPolicyDialog.PolicyCallback {
            override fun onCancel() {
                LuckBuilder.Builder(
                    this@showDefaultLuckDialog,
                    CoreManager.findCoreEntryByPositionId(CoreManager.decode(CoreManager.LUCK_DEFAULT_REWARDVIDEO))
                ).addPreload(true).addLuckResultListener(object : LuckResultListener() {
                    // Only a completed rewarded run invokes the callback; on onFailed the user
                    // just sees a toast and the caller's action does not run.
                    override fun onComplete(position: Int, positionId: String) {
                        callback?.invoke()
                    }

                    override fun onFailed() {
                        Toast.makeText(
                            DMMyApplication.CONTEXT,
                            "看完激励视频才可解锁使用哦",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }).builder().start()
            }

            // Unlike showLuckDialog, closing the dialog starts the same rewarded run as
            // cancelling, so both buttons need a completed video.
            override fun onClose() {
                LuckBuilder.Builder(
                    this@showDefaultLuckDialog,
                    CoreManager.findCoreEntryByPositionId(CoreManager.decode(CoreManager.LUCK_DEFAULT_REWARDVIDEO))
                ).addPreload(true).addLuckResultListener(object : LuckResultListener() {
                    override fun onComplete(position: Int, positionId: String) {
                        callback?.invoke()
                    }

                    override fun onFailed() {
                        Toast.makeText(
                            DMMyApplication.CONTEXT,
                            "看完激励视频才可解锁使用哦",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }).builder().start()
            }

        })
        optionDialog.show()
    } else {
        callback?.invoke()
    }
}

fun <T : View> T.setClickListener(block: T.() -> Unit) {
    setOnClickListener {
        // The cast holds because the lambda receives the clicked view, which is this same receiver
        // of type T.
        @Suppress("UNCHECKED_CAST")
        block.invoke(it as T)
    }
}

fun Activity.loadNativeLuck(viewGroup: ViewGroup, type: Int = 0) {
    // This uses the same gate; with either flag false nothing is loaded and viewGroup is left as
    // it was, while type goes to addType with 0 as default.
    if (CoreManager.getCoreAllIsShow() && CoreManager.isCoreTagApp()) {
        LuckBuilder.Builder(
            this@loadNativeLuck,
            CoreManager.findCoreEntryByPositionId(CoreManager.decode(CoreManager.LUCK_NATIVE))
        ).addPreload(true).addContainer(viewGroup).addType(type).builder().start()
    }
}
