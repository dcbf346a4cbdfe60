/*
 * Tests DMHomeCameraActivity, the home camera: permission prompts, lens and aspect-ratio
 * switching, single shots, a continuous series after a countdown, and jigsaw grids. Shutter taps
 * stop at the capture request, so the tests call onPhotoSaved with a photo and then
 * showCapturedPhoto or showSeriesPhoto, in that order, in place of the CameraX callback. They then
 * check mode (0 preview, 1 single result, 2 series, 3 finished grid), visibility, layout params
 * and what reaches the Gallery provider or the media-scan broadcasts. The looper and the host
 * cameras are advanced by hand with idle and HostCameras.idleUntil.
 */
package com.ys.camera.beautiful.home

import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.provider.MediaStore
import android.provider.Settings
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.camera.core.CameraSelector.LENS_FACING_BACK
import androidx.camera.core.CameraSelector.LENS_FACING_FRONT
import com.bumptech.glide.Glide
import com.ys.camera.beautiful.R
import com.ys.camera.beautiful.host.HostCameras
import com.ys.camera.beautiful.ui.camera.DMHomeCameraActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * The home camera's capture controls. CameraX under Robolectric binds the host's cameras but never
 * delivers a picture, so each shot is checked up to the capture request, and the steps after the
 * capture callback run through the methods it calls (onPhotoSaved, showCapturedPhoto, showSeriesPhoto).
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
class HomeCaptureTest {
    /**
     * Glide and the host cameras outlive the activity, so both are reset or the next test sees
     * their leftover loads and bindings.
     */
    @After fun tearDown() {
        Glide.tearDown()
        HostCameras.shutdown()
    }

    private fun DMHomeCameraActivity.dialogText(id: Int) = ShadowDialog.getLatestDialog().findViewById<TextView>(id).text.toString()
    /**
     * Idles after the click so the dialog that follows the tap is already shown when the next step
     * reads it.
     */
    private fun dialogTap(id: Int) = ShadowDialog.getLatestDialog().findViewById<android.view.View>(id).performClick().also { idle() }

    @Test fun cameraPermissionDeniedRetriedThenPreviewOnFrontCamera() {
        val a = home()
        // Without camera permission any camera control first shows the explanatory tip, not the
        // system prompt.
        a.tap(R.id.home_camera_image_switch)
        assertEquals("该功能需要获取相机权限才可正常使用", a.dialogText(R.id.permission_before_content))
        dialogTap(R.id.permission_before_setting)
        // A plain refusal with no rationale leads to the settings dialog, and its bt_cancle opens
        // app-details settings.
        a.answer(false)
        assertEquals("无法使用相机", a.dialogText(R.id.permission_tip_wm_title))
        dialogTap(R.id.bt_cancle)
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(a).nextStartedActivity.action)
        // Refused once with a rationale: the dialog asks again.
        shadowOf(a.packageManager).setShouldShowRequestPermissionRationale(CAMERA, true)
        a.tap(R.id.home_camera_image_take_picture)
        dialogTap(R.id.permission_before_setting)
        a.answer(false)
        dialogTap(R.id.bt_cancle)
        assertEquals("该功能需要获取相机权限才可正常使用", a.dialogText(R.id.permission_before_content))
        dialogTap(R.id.permission_before_setting)
        a.answer(true)
        // Granting opens exactly one camera, the front one, which is the default lens.
        assertTrue(HostCameras.idleUntil { openLenses() == listOf(LENS_FACING_FRONT) })
    }

    @Test fun switchLensAndProportionCycle() {
        val a = home(CAMERA)
        assertTrue(HostCameras.idleUntil { openLenses() == listOf(LENS_FACING_FRONT) })
        a.tap(R.id.home_camera_image_switch)
        assertTrue(HostCameras.idleUntil { openLenses() == listOf(LENS_FACING_BACK) })
        // The preview is the third child of the jigsaw_11 frame; its layout height is what changes
        // with each proportion.
        val preview = a.findViewById<FrameLayout>(R.id.home_camera_image_jigsaw_11).getChildAt(2)
        val w = a.getScreenWidth()
        // 360dp at xxhdpi (3x) gives 1080 px of width, which the height values below are based on.
        assertEquals(1080, w)
        val heights = mutableListOf(preview.layoutParams.height)
        repeat(4) {
            a.tap(R.id.home_camera_image_proportion)
            heights += preview.layoutParams.height
        }
        // 4:3 -> 1:1 -> 16:9 -> full screen -> 4:3
        assertEquals(listOf(1439, 1080, 1919, a.getScreenHeight(), 1439), heights)
        assertEquals(a.getColor(R.color.color_cropping_text), a.findViewById<TextView>(R.id.home_camera_image_Cropping).currentTextColor)
        // Changing the proportion keeps the back lens bound.
        assertTrue(HostCameras.idleUntil { openLenses() == listOf(LENS_FACING_BACK) })
    }

    @Test fun singleShotShownThenReturnOrSaveToAlbum() {
        // Registers a test provider under the MediaStore authority so that saved pictures are
        // recorded as rows.
        val gallery = Robolectric.setupContentProvider(Gallery::class.java, MediaStore.AUTHORITY)
        val a = home(CAMERA, WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE)
        HostCameras.idleUntil { openLenses().isNotEmpty() }
        a.tap(R.id.home_camera_image_take_picture)
        // The shutter asked CameraX for a picture into this file.
        val shot = a.externalCacheDir!!.listFiles()!!.single { it.name.endsWith(".jpg") }
        // Runs twice: the first result is dismissed with return, and the second is saved.
        repeat(2) { n ->
            a.onPhotoSaved(photo(shot))
            a.showCapturedPhoto()
            val image = a.findViewById<ImageView>(R.id.home_camera_image_show)
            assertTrue(HostCameras.idleUntil { image.drawable != null })
            // Mode 1 is the single-shot result: return and upload show, and the preview and
            // shutter hide.
            assertEquals(1, a.mode)
            assertTrue(a.shown(R.id.home_camera_image_return) && a.shown(R.id.home_camera_image_upload))
            assertFalse(a.shown(R.id.home_camera_previewView) || a.shown(R.id.home_camera_image_take_picture))
            if (n == 0) {
                a.tap(R.id.home_camera_image_return)
                assertEquals(0, a.mode)
                assertTrue(a.shown(R.id.home_camera_previewView) && a.shown(R.id.home_camera_image_take_picture))
                // Return clears the shown image as well as going back to mode 0.
                assertEquals(null, image.drawable)
            }
        }
        a.tap(R.id.home_camera_image_upload)
        // Upload reports through an AlertDialog message rather than a toast.
        assertEquals("已保存到相册", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        assertEquals("image/jpeg", gallery.rows.single().first.get("mime_type"))
        // The row goes into the DCIM tree as a JPEG.
        assertTrue((gallery.rows.single().first.get("relative_path") as String).startsWith("DCIM/"))
        // The result view's snapshot, a real JPEG of its size.
        val saved = gallery.pictures().single()!!
        // The stored picture is a snapshot of the result view, 1080x1439, the width and 4:3 height
        // of the preview.
        assertEquals(1080 to 1439, saved.width to saved.height)
        assertTrue(a.shown(R.id.home_camera_image_take_picture))
    }

    @Test fun continuousSeriesAfterCountdownSavedToDcim() {
        val a = home(CAMERA, WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE)
        HostCameras.idleUntil { openLenses().isNotEmpty() }
        a.tap(R.id.home_camera_image_continuous)
        // Continuous mode turns the shutter into a countdown: mode 2, the cancel button appears
        // and the shutter hides.
        a.tap(R.id.home_camera_image_take_picture, 0)
        val clock = a.findViewById<TextView>(R.id.home_camera_chronometer)
        assertEquals(2, a.mode)
        assertTrue(a.shown(R.id.home_camera_image_cancel) && !a.shown(R.id.home_camera_image_take_picture))
        val ticks = mutableListOf(clock.text.toString())
        repeat(4) { idle(1000); ticks += clock.text.toString() }
        // The clock starts at 5 and drops by one each second.
        assertEquals(listOf("5", "4", "3", "2", "1"), ticks)
        idle(1000)
        assertFalse(a.shown(R.id.home_camera_chronometer))
        // One more second hides the clock and leaves the capture job running.
        assertTrue(a.pendingJob!!.isActive)
        idle(1000)
        assertTrue(a.shown(R.id.home_camera_previewView))
        // Five shots, each written by CameraX into DCIM.
        for (i in 0 until 5) {
            a.onPhotoSaved(photo(File(a.photoDirectory, "$i.png")))
            a.showSeriesPhoto(i)
        }
        assertEquals("已保存到相册", ShadowToast.getTextOfLatestToast())
        val scans = shadowOf(app).broadcastIntents.filter { it.action == android.content.Intent.ACTION_MEDIA_SCANNER_SCAN_FILE }
        // Every shot gets its own media-scan broadcast, and each broadcast points inside
        // photoDirectory.
        assertEquals(5, scans.size)
        assertTrue(scans.all { it.data!!.path!!.startsWith(a.photoDirectory) })
        idle(300)
        // 300 ms after the series the screen is back in mode 0 with the shutter and the continuous
        // tip shown.
        assertEquals(0, a.mode)
        assertTrue(a.shown(R.id.home_camera_image_take_picture) && a.shown(R.id.home_camera_tip_continuous))
        assertFalse(a.shown(R.id.home_camera_image_cancel))
    }

    @Test fun cancelOrBackStopsTheCountdown() {
        val a = home(CAMERA, WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE)
        a.tap(R.id.home_camera_image_continuous)
        // Runs once with the cancel button and once with back; both must stop the countdown the
        // same way.
        for (viaBack in listOf(false, true)) {
            a.tap(R.id.home_camera_image_take_picture, 2000)
            assertEquals(2, a.mode)
            if (viaBack) a.onBackPressed() else a.tap(R.id.home_camera_image_cancel, 0)
            idle(600)
            assertEquals(0, a.mode)
            assertTrue(a.shown(R.id.home_camera_image_take_picture) && !a.shown(R.id.home_camera_image_cancel))
            // Six more seconds pass with no clock and no pending job, so the countdown was
            // stopped, not merely hidden.
            idle(6000)
            assertFalse(a.shown(R.id.home_camera_chronometer))
            assertTrue(a.pendingJob == null)
        }
    }

    @Test fun jigsawPresetsFillCellByCellAndSaveTheGrid() {
        val gallery = Robolectric.setupContentProvider(Gallery::class.java, MediaStore.AUTHORITY)
        val a = home(CAMERA, WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE)
        a.tap(R.id.home_camera_image_jigsaw)
        // Jigsaw mode swaps the full-preview and continuous controls for the grid presets and
        // their return button.
        assertTrue(a.isJigsawMode && a.shown(R.id.home_camera_image_palaces) && a.shown(R.id.home_camera_jigsaw_return))
        assertFalse(a.shown(R.id.home_camera_preview_all) || a.shown(R.id.home_camera_image_continuous))
        val roots = listOf(R.id.two_image_models, R.id.two_image_models_29, R.id.three_image_models,
            R.id.four_image_models, R.id.five_image_models, R.id.six_image_models)
        // Preset 1's layout is the overlay before any preset is chosen.
        assertEquals(roots[0], a.cameraOverlay!!.id)
        for (preset in listOf(1, 2, 3, 5, 6, 4)) {
            a.tap(R.id.home_camera_image_palaces)
            (shadowOf(app).latestPopupWindow.contentView as ViewGroup).getChildAt(preset - 1).performClick()
            idle()
            assertEquals(preset, a.jigsawModel)
            assertEquals(roots[preset - 1], a.findViewById<FrameLayout>(R.id.home_camera_frame_show).getChildAt(0).id)
        }
        val h = a.getPreviewSize().height
        // The first three cells of the last chosen preset, 4; each cell's ImageView is the first
        // child of its container.
        val cells = (a.cameraOverlay as ViewGroup).let { g -> (0 until 3).map { (g.getChildAt(it) as ViewGroup).getChildAt(0) as ImageView } }
        for (i in 0 until 3) {
            a.onPhotoSaved(photo(File(a.externalCacheDir, "$i.jpg")))
            a.showCapturedPhoto()
            // Integer division comes first: for h = 1439 the margins are 479, then 479 * 2 = 958,
            // then 0 once no cell is left to move to.
            assertEquals(listOf(h / 3, h / 3 * 2, 0)[i], a.cameraLayoutParams!!.topMargin)
            // Each shot fills the next cell, top to bottom, and no later one.
            assertTrue(HostCameras.idleUntil { cells[i].drawable != null })
            assertTrue(cells.drop(i + 1).all { it.drawable == null })
        }
        // After the third shot the grid is finished: mode 3 with upload shown and the preview
        // hidden.
        assertEquals(3, a.mode)
        assertTrue(a.shown(R.id.home_camera_image_upload) && !a.shown(R.id.home_camera_previewView))
        a.tap(R.id.home_camera_image_upload)
        // The grid's snapshot, a real JPEG of the grid's size.
        val grid = gallery.pictures().single()!!
        // The saved JPEG has the overlay's exact size.
        assertEquals(a.cameraOverlay!!.width to a.cameraOverlay!!.height, grid.width to grid.height)
        a.tap(R.id.home_camera_jigsaw_return)
        assertFalse(a.isJigsawMode)
        assertEquals(0, a.jigsawModel)
        assertTrue(a.shown(R.id.home_camera_image_continuous) && !a.shown(R.id.home_camera_image_palaces) && a.shown(R.id.home_camera_preview_all))
        // Leaving jigsaw mode resets the preset to 0 and removes the overlay from the frame.
        assertEquals(0, a.findViewById<FrameLayout>(R.id.home_camera_frame_show).childCount)
    }

    @Test fun gridStepsAndResetOnBack() {
        val a = home(CAMERA)
        a.tap(R.id.home_camera_image_jigsaw)
        a.tap(R.id.home_camera_image_palaces)
        (shadowOf(app).latestPopupWindow.contentView as ViewGroup).getChildAt(5).performClick()
        idle()
        val size = a.getPreviewSize()
        repeat(3) { a.onPhotoSaved(photo(File(a.externalCacheDir, "$it.jpg"))); a.showCapturedPhoto() }
        // Preset 6: the fourth cell is the right one of the second row.
        assertEquals(3, a.currentStep)
        assertEquals(Gravity.END to size.height / 3, a.cameraLayoutParams!!.gravity to a.cameraLayoutParams!!.topMargin)
        assertEquals(size.width / 2 to size.height / 3, a.cameraLayoutParams!!.width to a.cameraLayoutParams!!.height)
        HostCameras.idleUntil { a.cameraOverlay!!.findViewById<ImageView>(R.id.six_left_top3).drawable != null }
        // Back in the middle of a grid resets the step and mode, puts the preview back top-start
        // with no margin, and empties the filled cells.
        a.onBackPressed()
        idle(300)
        assertEquals(0 to 0, a.currentStep to a.mode)
        assertEquals(Gravity.START or Gravity.TOP to 0, a.cameraLayoutParams!!.gravity to a.cameraLayoutParams!!.topMargin)
        assertEquals(null, a.cameraOverlay!!.findViewById<ImageView>(R.id.six_left_top3).drawable)
        assertTrue(a.shown(R.id.home_camera_image_take_picture))
    }
}
