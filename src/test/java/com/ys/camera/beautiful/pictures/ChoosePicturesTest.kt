/*
 * Robolectric tests for the multi-picture picker that feeds the puzzle screen, using the fake
 * media store and file helpers from PictureTestKit. Each test registers the store, writes and
 * inserts picture files, and then opens the picker. Taps on the grid toggle selection, and the
 * start button sends the chosen paths in selection order as "imageUriList" to DMPuzzleActivity for
 * a result. A RESULT_OK coming back closes the picker. Koin is stopped after each test.
 */
package com.ys.camera.beautiful.pictures

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Environment
import android.provider.Settings
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ys.camera.beautiful.R
import com.ys.camera.beautiful.adapter.DMChoosePicAdapter2
import com.ys.camera.beautiful.ui.camera.DMChoosePictureActivity
import com.ys.camera.beautiful.ui.camera.DMPuzzleActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBitmapFactory
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaScannerConnection
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ChoosePicturesTest {
    /**
     * Koin's startKoin throws if a context is already running, so the next test's application
     * start needs this one stopped.
     */
    @After
    fun stop() = stopKoin() // the app starts Koin again for the next test

    /**
     * Returns the ActivityController so a test can run lifecycle steps such as restart. open()
     * only unwraps the activity.
     */
    private fun start() = Robolectric.buildActivity(DMChoosePictureActivity::class.java, Intent(app, DMChoosePictureActivity::class.java)).setup()
    private fun open() = start().get()
    /**
     * These extension getters look the views up again on every read, so they see the adapter's
     * data after a reload.
     */
    private val DMChoosePictureActivity.grid get() = findViewById<RecyclerView>(R.id.choose_picture_recycler_list)
    private val DMChoosePictureActivity.urls get() = (grid.adapter as DMChoosePicAdapter2).data.map { it.url }
    private val DMChoosePictureActivity.count get() = findViewById<TextView>(R.id.choose_picture_selected_quantity).text.toString()

    @Test
    fun twoPicturesAreStitchedSavedToTheAlbumAndThePickerCloses() {
        mediaStore(); grantStorage()
        val a = picture("a.jpg", 40, 30)
        val b = picture("b.png", 30, 50)
        val screen = start()
        val page = screen.get()
        // The grid lists newest first, so position 1 is a and position 0 is b. Tapping them in
        // that order is why the extra list reads [a, b].
        page.grid.tap(1, R.id.item_picture_bg)
        page.grid.tap(0, R.id.item_picture_bg)
        // The stop and restart round trip reloads the list. Both pictures must come back checked,
        // with a count of 2.
        screen.pause().stop().restart().start().resume() // back from another screen: the list reloads, still selected
        assertEquals(listOf(true, true), (page.grid.adapter as DMChoosePicAdapter2).data.map { it.isChecked })
        assertEquals("2", page.count)
        page.window.decorView.click(R.id.choose_picture_start_puzzle)
        assertEquals("正在拼图…", shadowOf(ShadowDialog.getLatestDialog() as android.app.ProgressDialog).message)
        // Waiting 1200 ms lets the delayed start of the puzzle screen run after the progress
        // dialog appears.
        idle(1200)
        val started = shadowOf(page).nextStartedActivityForResult
        assertEquals(DMPuzzleActivity::class.java.name, started.intent.component!!.className)
        assertEquals(listOf(a, b), started.intent.getStringArrayListExtra("imageUriList"))

        val puzzle = Robolectric.buildActivity(DMPuzzleActivity::class.java, started.intent).setup().get()
        // Waits up to 200 rounds of 20 ms sleep plus a looper idle, roughly four seconds, for the
        // puzzle work to set RESULT_OK.
        repeat(200) { if (shadowOf(puzzle).resultCode != Activity.RESULT_OK) { Thread.sleep(20); idle() } }
        assertEquals(Activity.RESULT_OK, shadowOf(puzzle).resultCode)
        assertEquals("拼图已保存到相册", ShadowToast.getTextOfLatestToast())
        val saved = ShadowMediaScannerConnection.getSavedPaths().single()
        assertTrue(saved.startsWith(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).path))
        val size = BitmapFactory.Options().apply { inJustDecodeBounds = true }.also { BitmapFactory.decodeFile(saved, it) }
        // A width of 40 matches the wider picture, and a height of 80 is 30 + 50. The saved
        // picture is therefore the two stacked at their own sizes.
        assertEquals(40 to 80, size.outWidth to size.outHeight)

        shadowOf(page).receiveResult(started.intent, Activity.RESULT_OK, null)
        assertTrue(page.isFinishing)
    }

    @Test
    fun gridListsExistingPicturesNewestFirstAndRefusesBadOnesAndCountsOutsideTwoToSix() {
        mediaStore(); grantStorage()
        val good = (1..7).map { picture("p$it.jpg") }
        val kinds = listOf(picture("q.PNG"), picture("r.jpeg"), picture("s.bmp"))
        picture("t.gif"); picture("gone.jpg", h = 0)
        val junk = picture("junk.jpg", h = -1)
        // This comes after junk.jpg is written and only changes decoding. The tall picture still
        // decodes, so the picker can reject it for its size.
        ShadowBitmapFactory.setAllowInvalidImageData(false) // decode junk as a device does: no bitmap
        val tall = picture("tall.png", 20, 3001)
        val page = open()
        assertEquals((good + kinds + junk + tall).reversed(), page.urls)

        page.grid.tap(1, R.id.item_picture_bg)
        assertEquals("该图片显示错误，请选择其他图片", ShadowToast.getTextOfLatestToast())
        page.grid.tap(0, R.id.item_picture_bg)
        assertEquals("该图片过大，请选择其他图片", ShadowToast.getTextOfLatestToast())
        assertEquals("0", page.count)

        // Index 5 is p7. One picture is below the minimum, so start is refused.
        page.grid.tap(5, R.id.item_picture_bg)
        page.window.decorView.click(R.id.choose_picture_start_puzzle)
        assertEquals("请选择至少2张图片", ShadowToast.getTextOfLatestToast())
        (6..11).forEach { page.grid.tap(it, R.id.item_picture_bg) }
        page.window.decorView.click(R.id.choose_picture_start_puzzle)
        assertEquals("图片不能超过6张", ShadowToast.getTextOfLatestToast())
        assertEquals("7", page.count)

        // The strip's delete mark and a second tap on a picture both take it out again.
        page.findViewById<RecyclerView>(R.id.choose_picture_recycler_checked).tap(0, R.id.iv_checked_delete)
        page.grid.tap(6, R.id.item_picture_bg)
        assertEquals("5", page.count)
        assertEquals(listOf(false, false, true), (page.grid.adapter as DMChoosePicAdapter2).data.slice(5..7).map { it.isChecked })
        page.window.decorView.click(R.id.choose_picture_start_puzzle)
        idle(1200)
        assertEquals(good.reversed().drop(2), shadowOf(page).nextStartedActivityForResult.intent.getStringArrayListExtra("imageUriList"))
    }

    @Test
    fun refusedStoragePermissionAsksAgainOrSendsToAppSettings() {
        mediaStore(); picture("a.jpg")
        val screen = start()
        val page = screen.get()
        val pm = shadowOf(app.packageManager)
        val perm = android.Manifest.permission.READ_MEDIA_IMAGES
        assertEquals("需要获取存储权限以获取相册以及保存图片", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.permission_before_content).text)
        // The request starts from the dialog's setting button. refuseLastPermissionRequest then
        // denies it and returns what was asked, which must be exactly READ_MEDIA_IMAGES.
        fun refuse(rationale: Boolean) {
            dialogClick(R.id.permission_before_setting)
            pm.setShouldShowRequestPermissionRationale(perm, rationale)
            assertEquals(listOf(perm), page.refuseLastPermissionRequest())
        }
        refuse(rationale = false)
        assertEquals("无法使用存储权限", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.permission_tip_wm_title).text)
        dialogClick(R.id.bt_cancle)
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(page).nextStartedActivity.action)
        // Coming back from settings while still refused makes the page ask for the permission
        // again.
        screen.pause().stop().restart().start().resume() // back from the settings, still refused: asked again

        refuse(rationale = true)
        dialogClick(R.id.bt_cancle) // re-ask: the storage dialog again
        grantStorage()
        dialogClick(R.id.permission_before_setting)
        assertEquals(1, page.urls.size)
    }
}
