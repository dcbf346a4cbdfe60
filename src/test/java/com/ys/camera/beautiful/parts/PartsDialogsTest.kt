/*
 * Exercises the app's dialogs directly on a bare Activity, outside any page: the permission tip
 * and quit dialogs, the policy and revoke dialogs, the popup permission tip, the unlock popup in
 * its modes, and the reward-video gate. Each test wires listeners that append to the shared calls
 * list, and click() shows a dialog, clicks one view and reports whether the dialog closed. The
 * final calls list then shows which buttons reach a listener and which only close. The reward gate
 * reads the CoreManager ad flags, which adsOff resets after each test.
 */
package com.ys.camera.beautiful.parts

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.TextView
import app.di.module.viewmodel.showDefaultLuckDialog
import app.ui.common.view.dialog.PermissionQuitDialog
import app.ui.common.view.dialog.PermissionTipDialog
import app.ui.common.view.dialog.PrivacyPolicyDialog
import app.ui.common.view.dialog.PrivacyRevokeDialog
import com.lorretec.core.CoreManager
import com.ys.camera.beautiful.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import pelnovia.app.ui.popup.dialog.UnlockHomeDialog
import pelnovia.app.ui.popup.dialog.PermissionTipDialog as PopupTipDialog

@RunWith(RobolectricTestRunner::class)
class PartsDialogsTest {
    /**
     * JUnit builds a new test instance per method, so each test gets a fresh activity and an empty
     * calls list.
     */
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val calls = mutableListOf<String>()

    @After
    fun adsOff() {
        CoreManager.coreAllIsShow = false
        CoreManager.coreTagApp = false
    }

    private fun text(d: Dialog, id: Int) = d.findViewById<TextView>(id).text.toString()

    /** Shows the dialog, clicks the view and tells whether the dialog closed. */
    private fun click(d: Dialog, id: Int): Boolean {
        // Shows the dialog first, so the same dialog can be clicked again after an earlier click
        // closed it, and isShowing afterwards reflects only this click.
        d.show()
        d.findViewById<View>(id).performClick()
        return !d.isShowing
    }

    @Test
    fun permissionAndQuitDialogs() {
        val tip = PermissionTipDialog(activity, 1)
        tip.setListener(object : PermissionTipDialog.ConfirmCallback { override fun onConfirm() { calls += "tip" } })
        // The quit button closes the tip without calling back; the content text is still readable
        // after dismissal.
        assertTrue(click(tip, R.id.permission_before_quit))
        assertEquals("需要获取存储权限以获取相册以及保存图片", text(tip, R.id.permission_before_content))
        assertTrue(calls.isEmpty())
        // The settings button closes it and calls onConfirm, the "tip" entry.
        assertTrue(click(tip, R.id.permission_before_setting))
        // Type 2 gives the camera wording, whereas type 1 above gave the storage wording.
        val camera = PermissionTipDialog(activity, 2).apply { show() }
        assertEquals("该功能需要获取相机权限才可正常使用", text(camera, R.id.permission_before_content))

        val quit = PermissionQuitDialog(activity)
        quit.setListener(object : PermissionQuitDialog.ConfirmCallback { override fun onConfirm() { calls += "quit" } })
        // bt_cancle only closes, and bt_quit closes and calls back, so one "quit" entry follows
        // "tip".
        assertTrue(click(quit, R.id.bt_cancle))
        assertTrue(click(quit, R.id.bt_quit))
        assertEquals(listOf("tip", "quit"), calls)
    }

    @Test
    fun policyAndRevokeDialogs() {
        val policy = PrivacyPolicyDialog(activity)
        policy.setListener(object : PrivacyPolicyDialog.PolicyCallback {
            override fun onCancel() { calls += "video" }
            override fun onClose() { calls += "close" }
        })
        // tv_cancel reaches onCancel, recorded as "video", and iv_close reaches onClose.
        assertTrue(click(policy, R.id.tv_cancel))
        assertTrue(click(policy, R.id.iv_close))

        val revoke = PrivacyRevokeDialog(activity)
        revoke.setListener(object : PrivacyRevokeDialog.ConfirmCallback { override fun onConfirm() { calls += "revoke" } })
        assertTrue(click(revoke, R.id.tv_cancel))
        // Splitting into four pieces means the app name appears exactly three times in the revoke
        // text.
        assertEquals(4, text(revoke, R.id.tv_content).split("美颜相机").size)
        assertTrue(click(revoke, R.id.tv_sure))
        assertEquals(listOf("video", "close", "revoke"), calls)
    }

    @Test
    fun popupTipDialogCallsBackFromItsSettingsButton() {
        val popup = PopupTipDialog(activity, 2)
        popup.setListener(object : PopupTipDialog.CancelCallback { override fun onCancel() { calls += "settings" } })
        // On this popup bt_quit only closes; the bt_cancle button, labelled for settings, is the
        // one that calls onCancel.
        assertTrue(click(popup, R.id.bt_quit))
        assertTrue(calls.isEmpty())
        assertEquals("无法使用存储权限", text(popup, R.id.permission_tip_wm_title))
        assertTrue(text(popup, R.id.permission_tip_wm_content).contains("【美颜相机】>【权限】>【存储】"))
        assertEquals("去设置", text(popup, R.id.bt_cancle))
        assertTrue(click(popup, R.id.bt_cancle))
        assertEquals(listOf("settings"), calls)
        val width = activity.resources.displayMetrics.widthPixels
        // The window is 80% of the screen width, truncated to an int; a 1000 px screen would give
        // 800.
        assertEquals((width * 0.8f).toInt(), popup.window!!.attributes.width)
        val camera = PopupTipDialog(activity, 1).apply { show() }
        assertEquals("无法使用相机", text(camera, R.id.permission_tip_wm_title))
    }

    @Test
    fun unlockPopupInGifAndPlainModes() {
        // The third argument set to true shows the gif view and hides the still unlock image. The
        // fourth controls the try button: false hides it, as in hidden below, and true shows it,
        // as in plain.
        val gif = UnlockHomeDialog(activity, 3, true, false)
        gif.show()
        assertEquals("图像清晰 一键去雾", text(gif, R.id.tv_hint))
        assertEquals(View.VISIBLE, gif.findViewById<View>(R.id.iv_gif_recommend).visibility)
        assertEquals(View.GONE, gif.findViewById<View>(R.id.iv_unlock_home_popup).visibility)
        assertNotNull(gif.findViewById<View>(R.id.iv_bg_home_popup).background)

        val hidden = UnlockHomeDialog(activity, 8, false, false).apply { show() }
        assertEquals(View.GONE, hidden.findViewById<View>(R.id.tv_try_home_popup).visibility)
        val plain = UnlockHomeDialog(activity, 8, false, true)
        plain.setListener(object : UnlockHomeDialog.UnlockCallback {
            override fun onUnlock() { calls += "unlock" }
            override fun onTry() { calls += "try" }
        })
        // The close button dismisses with no callback, so calls stays empty until the try and
        // unlock clicks.
        assertTrue(click(plain, R.id.iv_close_home_popup))
        assertEquals("立即解锁", text(plain, R.id.tv_unlock_home_pop))
        assertEquals(View.VISIBLE, plain.findViewById<View>(R.id.tv_try_home_popup).visibility)
        assertTrue(click(plain, R.id.tv_try_home_popup))
        // Try and unlock each close the dialog and call their own callback, in click order.
        assertTrue(click(plain, R.id.ll_unlock_home_popup))
        assertEquals(listOf("try", "unlock"), calls)
    }

    @Test
    fun rewardGateStaysLockedWhenTheVideoFails() {
        // With both ad flags off, the callback runs at once and no dialog is shown.
        activity.showDefaultLuckDialog { calls += "unlocked" }
        assertEquals(listOf("unlocked"), calls) // no ads configured: straight through
        CoreManager.coreAllIsShow = true
        CoreManager.coreTagApp = true
        activity.showDefaultLuckDialog { calls += "again" }
        // With the flags on, a dialog gates the callback; closing it only shows the toast, so
        // "again" is never recorded.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.iv_close).performClick()
        assertEquals("看完激励视频才可解锁使用哦", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("unlocked"), calls)
    }
}
