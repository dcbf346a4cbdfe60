/*
 * Drives SplashActivityZs through first run, refusal, a returning user, the baidu channel and the
 * agreement URL fetch, reading results from AppPrefs, AgreementStore and the started intents.
 * Delayed navigation is reached by moving Robolectric's main-looper clock forward with idle(). The
 * fetch test starts ApiServer, which answers on the real network from its own thread, so
 * awaitFetch mixes looper idling with real sleeps.
 */
package com.ys.camera.beautiful.start

import android.os.Looper.getMainLooper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.widget.TextView
import app.agreement.AgreementStore
import com.bytedance.sdk.openadsdk.stub.activity.Stub_Activity
import com.lorretec.utilcode.CoreAppActivityUtil
import com.ys.camera.beautiful.R
import com.ys.camera.beautiful.model.repository.datasource.MMDataSource
import com.ys.camera.beautiful.ui.camera.DMHomeCameraActivity
import com.ys.camera.beautiful.ui.splash.SplashActivityZs
import com.ys.camera.beautiful.ui.webview.DMH5Activity
import lib.common.core.app.util.AppPrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.ApiServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SplashStartTest {
    /**
     * These four keys, in this order, match the served list below (privacy, user, sdk-list,
     * personal-info-list), because stored() is compared with it as a list.
     */
    private val keys = listOf("privacy_agreement", "user_agreement", "sdk_list_agreement", "detailed_list_agreement")

    private fun launch() = Robolectric.buildActivity(SplashActivityZs::class.java).setup().get()

    /**
     * Advances Robolectric's virtual clock, so a 3-second splash delay passes without real
     * waiting.
     */
    private fun idle(seconds: Long) = shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /**
     * A key that was never written comes back as null, so a list with nulls means nothing was
     * stored.
     */
    private fun stored() = keys.map { AppPrefs.getString(it) }

    /** Runs the main looper until the agreement list request has come back. */
    private fun awaitFetch(millis: Long, done: () -> Boolean) {
        // The HTTP answer arrives on another thread in real time, so the deadline uses wall-clock
        // time; each 20 ms pass runs whatever callbacks that thread has posted to the main looper.
        val end = System.currentTimeMillis() + millis
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun applicationStartsKoinAndTracksAdPages() {
        // Koin is started by the application itself, since no test starts it.
        assertNotNull(GlobalContext.get().getOrNull<MMDataSource>())
        val stub = Robolectric.buildActivity(Stub_Activity::class.java).setup().get()
        // The app has added the stub ad activity to CoreAppActivityUtil's registry by the time it
        // is set up.
        assertEquals(stub, CoreAppActivityUtil.getInstance().getActivity(Stub_Activity::class.java))
    }

    @Test
    fun firstRunShowsAgreementWhoseLinksOpenStoredPagesAndAgreeGoesHome() {
        // Storing the URL first shows that the dialog's link reads the stored address.
        AppPrefs.putString("user_agreement", "http://127.0.0.1/user.html")
        val splash = launch()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        val content = dialog.findViewById<TextView>(R.id.tv_agreement_content)
        (content.text as Spanned).getSpans(0, content.text.length, ClickableSpan::class.java)[0].onClick(content)
        val page = shadowOf(splash).nextStartedActivity
        assertEquals(DMH5Activity::class.java.name, page.component!!.className)
        assertEquals("http://127.0.0.1/user.html", page.getStringExtra("url"))

        dialog.findViewById<TextView>(R.id.tv_agreement_agree).performClick()
        assertTrue(AgreementStore.isAgreed())
        assertTrue(AppPrefs.getFlag("agreementDialogIsClick"))
        idle(3)
        assertEquals(DMHomeCameraActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun refusingAndConfirmingTheQuitClosesTheApp() {
        val splash = launch()
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_agreement_refuse).performClick()
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.bt_quit).performClick()
        assertTrue(splash.isFinishing)
        assertFalse(AgreementStore.isAgreed())
        // Six seconds outlasts the splash delay, so a null here means no navigation was still
        // queued after the quit.
        idle(6)
        assertNull(shadowOf(splash).nextStartedActivity)
    }

    @Test
    fun returningUserSkipsTheDialogAndTheBackKeyIsSwallowed() {
        AgreementStore.setAgreed(true)
        val splash = launch()
        assertNull(ShadowDialog.getLatestDialog())
        // True means the activity consumed the back key, which the next line confirms by the
        // activity not finishing.
        assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        assertFalse(splash.isFinishing)
        idle(3)
        assertEquals(DMHomeCameraActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }

    @Test
    fun baiduChannelStoresTheFixedAgreementUrlsWithoutAsking() {
        val app = RuntimeEnvironment.getApplication()
        // Changes the manifest meta-data in place, so the splash reads "baidu" as its channel.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName)
            .applicationInfo!!.metaData.putString("UMENG_CHANNEL", "baidu")
        launch()
        assertTrue(stored().all { it!!.startsWith("https://h5.sample") })
        assertTrue(AppPrefs.getString("user_agreement")!!.endsWith("43fbda8805494d0289ec31aba2c5617c.html"))
    }

    @Test
    fun fetchedAgreementUrlsAreStoredAndKeptWhileTheServerIsDown() {
        val served = listOf("privacy", "user", "sdk-list", "personal-info-list")
            .map { "https://h5.samplevendor.example/protocol-config/dmxjC/$it.html" }
        ApiServer.start()
        try {
            launch()
            awaitFetch(5000) { stored() == served }
        } finally {
            ApiServer.stop()
        }
        assertEquals(served, stored())
        launch()
        // The condition is never met, so this idles for the full second and gives a failed fetch
        // time to overwrite the stored values.
        awaitFetch(1000) { false }
        assertEquals(served, stored())
    }
}
