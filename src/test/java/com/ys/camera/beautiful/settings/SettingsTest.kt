/*
 * Robolectric tests for the settings screen, also served by the local ApiServer and stopped with
 * Koin after each test. awaitMain, shared with FeedbackTest, pumps the main looper until a
 * condition holds. The tests cover opening the permission guide and feedback pages, the update
 * check in its three outcomes, and revoking the agreement, which clears data and ends the process
 * after a delay.
 */
package com.ys.camera.beautiful.settings

import android.app.AlertDialog
import android.os.Looper.getMainLooper
import android.os.Process
import android.provider.Settings
import android.view.View
import app.agreement.AgreementStore
import app.core.common.base.storage.PrefsHelper
import com.ys.camera.beautiful.R
import com.ys.camera.beautiful.bean.DMCommonResultData
import com.ys.camera.beautiful.bean.DMUpdateBean
import com.ys.camera.beautiful.ui.mine.DMAppUsageDialogActivity
import com.ys.camera.beautiful.ui.mine.DMFeedbackActivity
import com.ys.camera.beautiful.ui.mine.DMSettingActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowProcess
import org.robolectric.shadows.ShadowToast
import server.ApiServer
import java.io.File
import java.time.Duration

/** Runs the main looper until done() holds: the HTTP answers come back on OkHttp's threads. */
fun awaitMain(done: () -> Boolean) {
    // Polls for up to 10 s. Each round runs posted main-looper work, then sleeps 20 ms so the HTTP
    // threads can post their answers. The final assertTrue fails the test on timeout.
    val end = System.currentTimeMillis() + 10000
    while (!done() && System.currentTimeMillis() < end) {
        shadowOf(getMainLooper()).idle()
        Thread.sleep(20)
    }
    assertTrue(done())
}

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    /**
     * A fresh temp file per test keeps feedback stored by one test out of another.
     */
    @Before
    fun startServer() = ApiServer.start(File("stubs/server/api-data.json"), File.createTempFile("feedback", ".jsonl"))

    @After
    fun stop() {
        ApiServer.stop()
        stopKoin()
    }

    private fun open() = Robolectric.buildActivity(DMSettingActivity::class.java).setup().get()

    private fun click(activity: DMSettingActivity, id: Int) = activity.findViewById<View>(id).performClick()

    @Test
    fun rowsOpenThePermissionPageWithItsGuideAndTheFeedbackPage() {
        val activity = open()
        click(activity, R.id.tv_permission)
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).nextStartedActivity.action)
        // The app settings page opens at once. The guide activity is started only after a 500 ms
        // delay, so nothing else has started before the looper advances.
        assertNull(shadowOf(activity).nextStartedActivity)
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500))
        val guide = shadowOf(activity).nextStartedActivity
        assertEquals(DMAppUsageDialogActivity::class.java.name, guide.component!!.className)
        val page = Robolectric.buildActivity(DMAppUsageDialogActivity::class.java, guide).setup().get()
        page.findViewById<View>(R.id.tv_close).performClick()
        assertTrue(page.isFinishing)

        click(activity, R.id.tv_feedback)
        assertEquals(DMFeedbackActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun checkUpdateOffersTheServersNewerVersionAndOpensItsDownload() {
        val activity = open()
        click(activity, R.id.tv_check_update)
        // The update answer comes back from the server, so the test waits until a dialog is
        // showing.
        awaitMain { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(shadowOf(dialog).message.startsWith("版本 1.0.1"))
        // The positive button starts an activity whose data is the download address from the stub.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(getMainLooper()).idle()
        assertEquals(
            "https://download.samplevendor.example/dmxjC/official/1.0.1.apk",
            shadowOf(activity).nextStartedActivity.dataString
        )
    }

    @Test
    fun sameVersionIsUpToDateAndAFailedQueryIsShown() {
        val activity = open()
        // Posting straight into the presenter's updateResult skips the network. Version code 100
        // and name "1.0.0" give the up-to-date toast and no dialog.
        activity.getPresenter().updateResult.value = DMCommonResultData.Success(DMUpdateBean(100, "1.0.0", null, null))
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast())
        assertNull(ShadowDialog.getLatestDialog())

        // With the server stopped, the request fails, and the second toast shows an error naming
        // the local address and port.
        ApiServer.stop()
        click(activity, R.id.tv_check_update)
        awaitMain { ShadowToast.shownToastCount() == 2 }
        assertTrue(ShadowToast.getTextOfLatestToast().contains("127.0.0.1:18089"))
    }

    @Test
    fun revokeWithdrawsTheAgreementClearsTheDataAndExitsAfterThreeSeconds() {
        AgreementStore.setAgreed(true)
        PrefsHelper.of(PrefsHelper.STORE).putString("user_agreement", "https://h5.samplevendor.example/u.html")
        val activity = open()
        click(activity, R.id.tv_revoke)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_sure).performClick()
        assertEquals("已撤销协议，3s后将自动退出应用", ShadowToast.getTextOfLatestToast())
        // Right after confirming, only the toast has shown; the agreement is still set.
        assertTrue(AgreementStore.isAgreed())

        // After 3 s of looper time, the agreement and the stored pref are cleared, the activity
        // finishes, and ShadowProcess records that the process was killed.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertFalse(AgreementStore.isAgreed())
        assertNull(PrefsHelper.of(PrefsHelper.STORE).getString("user_agreement", null))
        assertTrue(activity.isFinishing)
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
    }
}
