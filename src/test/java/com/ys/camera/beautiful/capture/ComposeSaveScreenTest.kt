/*
 * Drives DMHzpActivity from a picked picture to a saved result. Each test fakes the
 * all-files-access app-op first, then starts the screen with the picture path, then waits on the
 * background compose through waitFor until outputFile is set or a failure dialog shows. Save is
 * reached only through the save view's click. The tests check the album copy, the media scan, the
 * permission detour through system settings, and the failures when the result file or the source
 * picture is unusable. Koin is stopped after each test because every activity start brings it up
 * again.
 */
package com.ys.camera.beautiful.capture

import android.app.Activity
import android.app.AlertDialog
import android.app.AppOpsManager
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.provider.Settings
import android.view.View
import app.core.base.common.media.compose.dialog.LoadingDialog
import app.core.base.common.media.compose.dialog.ProgressDialog
import com.ys.camera.beautiful.R
import com.ys.camera.beautiful.ui.huoshan.page.DMHzpActivity
import com.ys.camera.beautiful.ui.huoshan.view.CustomerVideoView
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowBitmapFactory
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowMediaScannerConnection
import org.robolectric.shadows.ShadowToast
import java.io.File

/** P4: compose the picked picture through the AI stand-in, show the result, save it to the album. */
@RunWith(RobolectricTestRunner::class)
class ComposeSaveScreenTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun stop() = stopKoin() // the app starts Koin again for the next test

    /**
     * setup() carries the activity through create, start and resume, so composing has already
     * begun when this returns.
     */
    private fun start(path: String, type: Int = 1): DMHzpActivity = Robolectric.buildActivity(
        DMHzpActivity::class.java,
        Intent(app, DMHzpActivity::class.java).putExtra("type", type).putExtra("imageUri", path)
    ).setup().get()

    /**
     * Compose runs off the main thread, so this polls until outputFile is set; a test that needs a
     * finished result can then go straight to saving.
     */
    private fun composed(): DMHzpActivity {
        val a = start(writePicture(File(app.cacheDir, "face.png")).path)
        assertTrue(waitFor { a.outputFile != null })
        return a
    }

    /** Android 11+ answers from the app-op on the primary external volume, which the host adds. */
    private fun allFilesAccess(allowed: Boolean) {
        ShadowEnvironment.addExternalDir("external")
        // MODE_ERRORED, not MODE_IGNORED, is what stands for a refusal here; the package's uid and
        // name must both match for the host to answer with this mode.
        shadowOf(app.getSystemService(AppOpsManager::class.java)).setMode(
            "android:manage_external_storage", app.applicationInfo.uid, app.packageName,
            if (allowed) AppOpsManager.MODE_ALLOWED else AppOpsManager.MODE_ERRORED
        )
    }

    private fun save(a: DMHzpActivity) = a.findViewById<View>(R.id.tv_picture_hzp_save).performClick()

    @Test
    fun composesShowsTheResultAndSavesIt() {
        allFilesAccess(true)
        // With type 23 the screen's root background is expected to be plain white.
        val a = start(writePicture(File(app.cacheDir, "face.png")).path, 23)
        // Read right after start: the loading dialog is already the latest dialog while the
        // compose is still running.
        val loading = ShadowDialog.getLatestDialog()
        assertTrue(loading is LoadingDialog)
        assertEquals(Color.WHITE, (a.findViewById<View>(R.id.bg_hzp).background as ColorDrawable).color)
        assertTrue(waitFor { a.outputFile != null })
        // The same loading dialog must be gone once the result file exists.
        assertFalse(loading.isShowing)
        val video = a.findViewById<CustomerVideoView>(R.id.sv_picture_hzp_video)
        assertEquals(View.VISIBLE, video.visibility)
        assertEquals(View.GONE, a.findViewById<View>(R.id.iv_picture_hzp_picture).visibility)
        // The result is shown as a video in the video view, not as an image, and it plays the
        // output file by its absolute path.
        assertEquals(a.outputFile!!.absolutePath, shadowOf(video).videoPath)

        save(a)
        assertEquals("保存完成", ShadowToast.getTextOfLatestToast())
        // The album copy keeps the output file's name, and the next line checks that it is a
        // byte-for-byte copy.
        val saved = File(albumDir(), a.outputFile!!.name)
        assertArrayEquals(a.outputFile!!.readBytes(), saved.readBytes())
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.path))
        // A successful save finishes the screen; the missing-file test below shows that a failed
        // save does not.
        assertTrue(a.isFinishing)
    }

    @Test
    fun withoutAllFilesAccessItAsksThenSavesOnReturnFromSettings() {
        allFilesAccess(false)
        val a = composed()
        save(a)
        val ask = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("本程序需要您同意允许访问所有文件权限", shadowOf(ask).message)
        // Agreeing only launches the settings page, and the looper is idled so the start request
        // is recorded.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val settings = shadowOf(a).nextStartedActivityForResult
        assertEquals(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION, settings.intent.action)
        assertEquals(1001, settings.requestCode)
        // No toast may appear before the user comes back from settings: the save waits for the
        // result.
        assertTrue(ShadowToast.getTextOfLatestToast() == null)
        // The app-op stays errored and the result is RESULT_CANCELED, yet the test expects the
        // save to complete on return.
        shadowOf(a).receiveResult(settings.intent, Activity.RESULT_CANCELED, null)
        assertEquals("保存完成", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun saveFailsWhenTheResultFileIsGone() {
        allFilesAccess(true)
        val a = composed()
        // Deleting the finished output makes the copy step fail, so the failure toast shows and
        // the screen stays open.
        a.outputFile!!.delete()
        save(a)
        assertEquals("保存失败", ShadowToast.getTextOfLatestToast())
        assertFalse(a.isFinishing)
    }

    @Test
    fun anUnreadablePictureShowsTheFailureAndNothingCanBeSaved() {
        allFilesAccess(true)
        ShadowBitmapFactory.setAllowInvalidImageData(false) // else LEGACY decodes any file to 100x100
        val notAPicture = File(app.cacheDir, "note.png").apply { writeText("not a picture") }
        val a = start(notAPicture.path)
        // Decoding fails, so a ProgressDialog is expected as the failure display instead of a
        // result.
        assertTrue(waitFor { ShadowDialog.getLatestDialog() is ProgressDialog })
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        // The first LoadingDialog among those shown must already be dismissed when the failure
        // appears.
        assertFalse(ShadowDialog.getShownDialogs().first { it is LoadingDialog }.isShowing)
        save(a)
        // With no outputFile, save asks for a new compose instead of copying anything.
        assertEquals("图像合成失败，请重新合成", ShadowToast.getTextOfLatestToast())
        a.findViewById<View>(R.id.iv_picture_hzp_close).performClick()
        assertTrue(a.isFinishing)
    }
}
