/*
 * Drives the home camera page through Robolectric to check its secondary controls: the
 * continuous-shot toggle and its tip, the storage permission flow, the feature entries with and
 * without the ad gate, the cropping and settings entries, and exit on a second back press. Each
 * test builds the page with home(), taps views with tap(), which idles past the click debounce,
 * and then reads the latest dialog or the started intent. The ad flags on CoreManager and the
 * CameraX provider are process-wide, so tearDown puts both back after every test, and the tests
 * that switch the flags on rely on that reset.
 */
package com.ys.camera.beautiful.home

import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.Intent
import android.provider.Settings
import android.view.View
import android.widget.TextView
import app.core.common.base.storage.PrefsHelper
import com.lorretec.core.CoreManager
import com.ys.camera.beautiful.R
import com.ys.camera.beautiful.host.HostCameras
import com.ys.camera.beautiful.ui.camera.DMChoosePictureActivity
import com.ys.camera.beautiful.ui.camera.DMSelectPictureActivity
import com.ys.camera.beautiful.ui.huoshan.page.DMFunctionalDisplayActivity
import com.ys.camera.beautiful.ui.mine.DMSettingActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The home camera's other controls: continuous count, storage permission, function entries, back. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
class HomeEntriesTest {
    @After fun tearDown() {
        CoreManager.coreAllIsShow = false
        CoreManager.coreTagApp = false
        HostCameras.shutdown()
    }

    /**
     * Robolectric keeps the most recently shown dialog, so this returns whatever the last step
     * opened, even after that dialog is dismissed.
     */
    private fun dialog() = ShadowDialog.getLatestDialog()
    /**
     * Clicks a view in that dialog, then drains the main looper so its callbacks, follow-up
     * dialogs and activity starts have run before the next assertion; unlike tap() it waits no
     * debounce time.
     */
    private fun dialogTap(id: Int) = dialog().findViewById<View>(id).performClick().also { idle() }

    /**
     * Three taps step the count 1 → 5 → 10 → 1, and the tip shows only for 5 and 10, with empty
     * text at 1. A fourth tap (to 5) followed by the tip's close button shows that closing the tip
     * also resets the count to 1.
     */
    @Test fun continuousCountCyclesWithItsTip() {
        // Both storage permissions are granted, so the continuous button acts at once and no
        // permission dialog opens.
        val a = home(CAMERA, WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE)
        val tip = a.findViewById<TextView>(R.id.home_camera_tip_continuous_model)
        val seen = (1..3).map { a.tap(R.id.home_camera_image_continuous); Triple(a.continuousCount, tip.text.toString(), a.shown(R.id.home_camera_tip_continuous)) }
        assertEquals(listOf(Triple(5, "5张连拍模式", true), Triple(10, "10张连拍模式", true), Triple(1, "", false)), seen)
        a.tap(R.id.home_camera_image_continuous)
        a.tap(R.id.home_camera_tip_close)
        assertEquals(1, a.continuousCount)
        assertFalse(a.shown(R.id.home_camera_tip_continuous))
    }

    /**
     * Only CAMERA is granted, so the continuous button first raises the storage prompt; the steps
     * walk both denial paths and end with a grant that lets the tap take effect.
     */
    @Test fun storageDeniedRetriesOrOpensSettings() {
        val a = home(CAMERA)
        a.tap(R.id.home_camera_image_continuous)
        assertEquals("需要获取存储权限以获取相册以及保存图片", dialog().findViewById<TextView>(R.id.permission_before_content).text)
        dialogTap(R.id.permission_before_setting)
        // The page asks for both storage permissions in one request, in this order; answer()
        // replies to exactly that request.
        assertEquals(listOf(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE), shadowOf(a).lastRequestedPermission.requestedPermissions.toList())
        a.answer(false)
        assertEquals("无法使用存储权限", dialog().findViewById<TextView>(R.id.permission_tip_wm_title).text)
        dialogTap(R.id.bt_cancle)
        // After a denial, the dialog's bt_cancle button leads to the app's details screen in
        // system settings.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(a).nextStartedActivity.action)
        // Marks WRITE as needing a rationale, which changes how the page reacts to the next
        // denial, as the following taps show.
        shadowOf(a.packageManager).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true)
        a.tap(R.id.home_camera_image_continuous)
        dialogTap(R.id.permission_before_setting)
        a.answer(false)
        dialogTap(R.id.bt_cancle)
        dialogTap(R.id.permission_before_setting)
        // Granting here is what lets the next tap move the count from 1 to 5.
        a.answer(true)
        a.tap(R.id.home_camera_image_continuous)
        assertEquals(5, a.continuousCount)
    }

    @Test fun homeFunctionsThroughTheAdGateAndUnlockDialog() {
        val a = home(CAMERA)
        // Returns the class name and the "type" extra (-1 if absent) of the next started intent,
        // or null if none; nextStartedActivity consumes it, so each call sees only the starts
        // since the previous call.
        val opened = { shadowOf(a).nextStartedActivity?.let { it.component!!.className to it.getIntExtra("type", -1) } }
        // The ad config off: each entry opens its page at once.
        val ids = listOf(R.id.home_camera_image_rxmh to 1, R.id.home_camera_image_fgzh to 20, R.id.home_camera_image_bbfx to 8,
            R.id.home_camera_image_xqkk to 9, R.id.home_camera_image_yjmy to 3)
        for ((id, type) in ids) {
            a.tap(id)
            assertEquals(DMFunctionalDisplayActivity::class.java.name to type, opened())
        }
        a.tap(R.id.home_camera_image_tjtz)
        val picker = shadowOf(a).nextStartedActivity
        assertEquals(DMSelectPictureActivity::class.java.name to 14, picker.component!!.className to picker.getIntExtra("type", 0))
        // The default of true makes this fail if the extra is missing, not just if it is true.
        assertFalse(picker.getBooleanExtra("isCameraToGallery", true))
        // The ad config on: the unlock dialog, with one free try.
        CoreManager.coreAllIsShow = true
        CoreManager.coreTagApp = true
        val store = PrefsHelper.of(PrefsHelper.STORE)
        a.tap(R.id.home_camera_image_fgzh)
        // With the flags on and no try used yet, the unlock dialog offers the free try.
        assertTrue(dialog().findViewById<View>(R.id.tv_try_home_popup).visibility == View.VISIBLE)
        dialogTap(R.id.tv_try_home_popup)
        // The try is counted in the STORE prefs before the page opens, so the next gated entry
        // finds tryCount 1 and hides the try button.
        assertEquals(1, store.getInt("tryCount", 0))
        assertEquals(DMFunctionalDisplayActivity::class.java.name to 20, opened())
        a.tap(R.id.home_camera_image_bbfx)
        val unlock = dialog()
        assertFalse(unlock.findViewById<View>(R.id.tv_try_home_popup).visibility == View.VISIBLE)
        dialogTap(R.id.iv_close_home_popup)
        // Closing the dialog starts nothing.
        assertEquals(null, opened())
        a.tap(R.id.home_camera_image_bbfx)
        // Each gated tap builds a new dialog instead of re-showing the closed one.
        assertNotSame(unlock, dialog())
        dialogTap(R.id.ll_unlock_home_popup)
        // Unlocking stores a positive home_func_off_8 value, which from then on lets entry 8 skip
        // the dialog.
        assertTrue(store.getLong("home_func_off_8", 0) > 0)
        assertEquals(DMFunctionalDisplayActivity::class.java.name to 8, opened())
        // Unlocked: no dialog any more.
        val last = dialog()
        a.tap(R.id.home_camera_image_bbfx)
        // The latest dialog is unchanged, so this tap showed no new dialog.
        assertSame(last, dialog())
        assertEquals(DMFunctionalDisplayActivity::class.java.name to 8, opened())
        // The function's page goes on to the picture picker.
        val page = Robolectric.buildActivity(DMFunctionalDisplayActivity::class.java,
            Intent(app, DMFunctionalDisplayActivity::class.java).putExtra("type", 8)).setup().get()
        assertEquals("bbfx", page.findViewById<TextView>(R.id.functional_title).text)
        page.tap(R.id.functional_next)
        val next = shadowOf(page).nextStartedActivity
        assertEquals(DMSelectPictureActivity::class.java.name to 8, next.component!!.className to next.getIntExtra("type", 0))
    }

    @Test fun croppingAndSettingsEntries() {
        val a = home(CAMERA)
        a.tap(R.id.home_camera_image_Cropping)
        assertEquals(DMChoosePictureActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        a.tap(R.id.home_camera_image_mine)
        assertEquals(DMSettingActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }

    /**
     * The first press only shows a toast. After 2.1 s of real time the second press counts as a
     * first press again (a second toast, no finish). The third press comes right after it and
     * finishes the page.
     */
    @Test fun backPressTwiceWithinTwoSecondsExits() {
        val a = home(CAMERA)
        a.onBackPressed()
        assertEquals("请再按一次退出程序", ShadowToast.getTextOfLatestToast())
        Thread.sleep(2100)
        a.onBackPressed()
        assertFalse(a.isFinishing)
        assertEquals(2, ShadowToast.shownToastCount())
        a.onBackPressed()
        assertTrue(a.isFinishing)
    }
}
