/*
 * Checks, under Robolectric, that WebViewLauncher starts DMH5Activity as a new task, and that the
 * page shows the given title, loads the given URL in its WebView and finishes when its back icon
 * is tapped.
 */
package com.ys.camera.beautiful.settings

import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import app.webview.WebViewLauncher
import com.ys.camera.beautiful.R
import com.ys.camera.beautiful.ui.webview.DMH5Activity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebPageTest {
    /**
     * Each test gets a fresh application that starts Koin again, and Koin cannot be started twice,
     * so the global context is stopped after every test.
     */
    @After
    fun stop() = stopKoin()

    @Test
    fun launcherOpensThePageUnderItsTitleAndBackCloses() {
        val app = RuntimeEnvironment.getApplication()
        val url = "https://h5.samplevendor.example/protocol-config/dmxjC/privacy.html"
        WebViewLauncher.openWebView(app, url, "隐私政策")
        val intent = shadowOf(app).nextStartedActivity
        // The launcher is given the application context, not an activity, so it can only start the
        // page in a new task.
        assertTrue(intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)

        // The captured intent is replayed into a real DMH5Activity, so its extras drive the title
        // and URL checked below.
        val page = Robolectric.buildActivity(DMH5Activity::class.java, intent).setup().get()
        assertEquals("隐私政策", page.findViewById<TextView>(R.id.tv_title).text)
        assertEquals(url, shadowOf(page.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
        page.findViewById<View>(R.id.iv_back).performClick()
        assertTrue(page.isFinishing)
    }
}
