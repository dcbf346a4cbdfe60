/*
 * Tests DMTakeCamBaseActivity, the capture screen that returns the picked picture path to its
 * caller. Host cameras are registered before each test and shut down afterwards, and CameraX binds
 * to them asynchronously, so the lens is read through the private imageCapture field and waited on
 * with HostCameras.idleUntil. A capture session is never formed, so deliver() builds the screen's
 * own save callback by reflection and feeds it a file written by writePicture. The tests cover the
 * flash toggle, the lens switch, the gallery thumbnail, mirroring of front shots, and the
 * storage-permission refusal path, plus closing the screen.
 */
package com.ys.camera.beautiful.capture

import android.Manifest
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.provider.MediaStore
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import app.core.common.base.storage.PrefsHelper
import com.ys.camera.beautiful.R
import com.ys.camera.beautiful.host.HostCameras
import com.ys.camera.beautiful.ui.huoshan.camera.DMTakeCamBaseActivity
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** P3: the capture screen. The display is 1080x1920 so the host's camera sizes fit the preview. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
class TakeCameraScreenTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun cameras() = HostCameras.register()

    @After
    fun shutdown() {
        HostCameras.shutdown()
        stopKoin() // the app starts Koin again for the next test
    }

    /**
     * isTake true and type 0 are the extras this screen is started with in every test.
     */
    private fun start(): DMTakeCamBaseActivity = Robolectric.buildActivity(
        DMTakeCamBaseActivity::class.java,
        Intent(app, DMTakeCamBaseActivity::class.java).putExtra("isTake", true).putExtra("type", 0)
    ).setup().get()

    /**
     * The field is null until CameraX has bound the use case, so callers must handle null.
     */
    private fun capture(a: DMTakeCamBaseActivity) = DMTakeCamBaseActivity::class.java.getDeclaredField("imageCapture")
        .apply { isAccessible = true }.get(a) as ImageCapture?

    private fun lens(a: DMTakeCamBaseActivity) = capture(a)?.camera?.cameraInfo?.lensFacing

    private fun grantStorage() = shadowOf(app).grantPermissions(
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    /**
     * CameraX under Robolectric binds the camera but never configures a capture session (no preview
     * surface), so no picture is delivered: the test hands the screen's own capture callback a
     * picture it wrote, as CameraX would.
     */
    private fun deliver(a: DMTakeCamBaseActivity, file: File) {
        // Finds the screen's capture callback class by its nested name and builds it with the
        // activity and the target file, the two values it holds.
        val callback = Class.forName(DMTakeCamBaseActivity::class.java.name + "\$takePicture\$1").declaredConstructors.single()
            .apply { isAccessible = true }.newInstance(a, file) as ImageCapture.OnImageSavedCallback
        // The file URI stands for the output that CameraX would report for the saved picture.
        callback.onImageSaved(ImageCapture.OutputFileResults(Uri.fromFile(file)))
    }

    @Test
    fun previewFlashLensThumbnailShutterAndResult() {
        grantStorage()
        val newest = writePicture(File(app.cacheDir, "newest.png"))
        // Puts one image row into MediaStore with the same PNG bytes, so the gallery thumbnail has
        // a newest picture to load.
        val row = app.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, "newest.png")
            put(MediaStore.MediaColumns.MIME_TYPE, "image/png")
        })!!
        app.contentResolver.openOutputStream(row)!!.use { it.write(newest.readBytes()) }
        val a = start()
        // The screen opens on the front lens by default.
        assertTrue(HostCameras.idleUntil { lens(a) == CameraSelector.LENS_FACING_FRONT })
        // A single start leaves the stored comera_dialog_count at exactly 1.
        assertEquals(1, PrefsHelper.of(PrefsHelper.STORE).getInt("comera_dialog_count", 0))
        // The thumbnail loads asynchronously, so the test waits until the ImageView holds a
        // BitmapDrawable.
        assertTrue(waitFor { a.findViewById<ImageView>(R.id.iv_gallery).drawable is BitmapDrawable })

        val light = a.findViewById<ImageView>(R.id.iv_light)
        // The flash icon's resource changes on click, and the ImageCapture flash mode turns on
        // with it.
        assertEquals(0x7f0c001b, shadowOf(light.drawable).createdFromResId)
        light.performClick()
        assertEquals(0x7f0c001c, shadowOf(light.drawable).createdFromResId)
        assertEquals(ImageCapture.FLASH_MODE_ON, capture(a)!!.flashMode)

        a.findViewById<View>(R.id.tv_switch_camera).performClick()
        assertTrue(HostCameras.idleUntil { lens(a) == CameraSelector.LENS_FACING_BACK })

        // The shutter creates the album folder before any picture arrives.
        a.findViewById<View>(R.id.iv_take_picture).performClick()
        assertTrue(albumDir().isDirectory)
        val shot = writePicture(File(albumDir(), "shot.png"))
        deliver(a, shot)
        assertEquals(View.GONE, a.findViewById<View>(R.id.previewView).visibility)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.iv_take_image_show).visibility)
        // The caller gets the delivered file's path under the imageUri extra, and the screen
        // finishes.
        assertEquals(shot.path, shadowOf(a).resultIntent.getStringExtra("imageUri"))
        assertTrue(a.isFinishing)
    }

    /** LEGACY graphics draws no pixels, so a mirrored shot is one rewritten at its own size. */
    @Test
    fun frontShotsAreMirroredAndBackShotsKept() {
        grantStorage()
        val front = start()
        // A shutter tap before binding returns early: no album folder is created.
        front.findViewById<View>(R.id.iv_take_picture).performClick() // before the camera is bound: nothing happens
        assertFalse(albumDir().exists())
        assertTrue(HostCameras.idleUntil { lens(front) != null })
        val shot = writePicture(File(albumDir(), "front.png"))
        val taken = shot.readBytes()
        deliver(front, shot)
        // Different bytes after delivery mean the front shot was decoded and written again.
        assertFalse(taken.contentEquals(shot.readBytes()))
        // The rewrite keeps the original 40x20 size.
        BitmapFactory.decodeFile(shot.path).run { assertEquals(40 to 20, width to height) }

        val back = start()
        back.findViewById<View>(R.id.tv_switch_camera).performClick()
        assertTrue(HostCameras.idleUntil { lens(back) == CameraSelector.LENS_FACING_BACK })
        deliver(back, writePicture(File(albumDir(), "back.png")))
        // writePicture writes identical bytes on every call, so the front shot's original bytes
        // are the expected content of a back shot that was left untouched.
        assertArrayEquals(taken, File(albumDir(), "back.png").readBytes())
    }

    @Test
    fun shutterAsksForStorageAndAfterARefusalSendsToSettings() {
        val a = start()
        a.findViewById<View>(R.id.iv_take_picture).performClick()
        val tip = ShadowDialog.getLatestDialog()
        assertEquals("需要获取存储权限以获取相册以及保存图片", tip.findViewById<TextView>(R.id.permission_before_content).text)
        tip.findViewById<View>(R.id.permission_before_setting).performClick()
        val asked = shadowOf(a).lastRequestedPermission
        // Every requested permission is answered as denied.
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        // The condition never holds, so this only idles the host to let the refusal's follow-up
        // dialog post.
        HostCameras.idleUntil(1) { false }
        val settings = ShadowDialog.getLatestDialog()
        assertEquals("无法使用存储权限", settings.findViewById<TextView>(R.id.permission_tip_wm_title).text)
        // The button named bt_cancle is the one that opens the app-details settings page.
        settings.findViewById<View>(R.id.bt_cancle).performClick()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(a).nextStartedActivity.action)

        a.findViewById<View>(R.id.iv_take_picture).performClick()
        // After the refusal, a second shutter tap shows the same settings dialog again, not a new
        // request, and still writes nothing.
        assertTrue(ShadowDialog.getLatestDialog() === settings && settings.isShowing)
        assertTrue(!albumDir().exists())
    }

    @Test
    fun closeAndTheGalleryEventFinishTheScreen() {
        val closed = start()
        closed.findViewById<View>(R.id.iv_close).performClick()
        assertTrue(closed.isFinishing)
        val other = start()
        // Any live screen finishes when this string is posted on the default EventBus.
        EventBus.getDefault().post("111")
        assertTrue(other.isFinishing)
    }
}
