package com.ys.camera.beautiful.host

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import com.ys.camera.beautiful.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import server.ApiServer
import java.io.File
import java.time.Duration

/**
 * The start (README): runs the app as Android does. Robolectric creates DMMyApplication from the
 * manifest; this host registers the device's cameras, runs the stand-in API server, starts the
 * manifest's launcher activity and goes on as a user would (agreement dialog, agree, home camera,
 * then a second start), saving a PNG of each screen under target/screens/. The PNGs show the
 * screens where Robolectric's native graphics run (-Drobolectric.graphicsMode=NATIVE: Linux x86_64
 * and macOS); elsewhere the run is the same with blank pictures.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppStart {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun host() {
        HostCameras.register()
        ApiServer.start()
        // The user grants the camera when the home camera asks for it.
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA)
    }

    @After
    fun stop() {
        HostCameras.shutdown()
        ApiServer.stop()
    }

    @Test
    fun start() {
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val splash = launch(launcher)
        val agreement = ShadowDialog.getLatestDialog()
        assertNotNull("the first start shows the agreement", agreement)
        screen("1-agreement", splash, agreement)
        agreement.findViewById<View>(R.id.tv_agreement_agree).performClick()
        val home = launch(next())
        screen("2-home-camera", home, null)
        assertEquals("com.ys.camera.beautiful.ui.camera.DMHomeCameraActivity", home.javaClass.name)

        ShadowDialog.reset()
        launch(launcher)
        assertNull("a returning user gets no agreement dialog", ShadowDialog.getLatestDialog())
        val again = launch(next())
        screen("3-second-start", again, null)
        assertEquals(home.javaClass, again.javaClass)
    }

    private fun idle(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /** The activity the app started last, once the splash's jump has run. */
    private fun next(): Intent {
        repeat(20) {
            shadowOf(app).nextStartedActivity?.let { return it }
            idle(1)
        }
        throw AssertionError("no activity was started")
    }

    @Suppress("UNCHECKED_CAST")
    private fun launch(intent: Intent): Activity {
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        HostCameras.idleUntil(2) { false }
        return activity
    }

    private fun screen(name: String, activity: Activity, dialog: Dialog?) {
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        root.draw(canvas)
        dialog?.window?.decorView?.let { d ->
            canvas.drawARGB(120, 0, 0, 0)
            canvas.translate((bitmap.width - d.width) / 2f, (bitmap.height - d.height) / 2f)
            d.draw(canvas)
        }
        val file = File("target/screens/$name.png")
        file.parentFile!!.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
