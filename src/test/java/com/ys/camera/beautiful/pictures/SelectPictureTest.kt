/*
 * Robolectric tests for the single-picture picker opened with type 14 and isCameraToGallery.
 * Before each test, the test subscribes itself to the default EventBus, registers the fake store,
 * grants storage and inserts a.jpg, b.png and c.gif. The grid lists only b.png and a.jpg, newest
 * first. Taps on iv_choice toggle a single selection, which drives the count label and the sure
 * button's colour. Sure and the camera button each post one String event and start the next
 * screen.
 */
package com.ys.camera.beautiful.pictures

import android.app.Activity
import android.content.Intent
import android.provider.Settings
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ys.camera.beautiful.R
import com.ys.camera.beautiful.adapter.DMChoosePicAdapter
import com.ys.camera.beautiful.ui.camera.DMSelectPictureActivity
import com.ys.camera.beautiful.ui.huoshan.camera.DMTakeCamBaseActivity
import com.ys.camera.beautiful.ui.huoshan.page.DMHzpActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SelectPictureTest {
    /**
     * Collects every String posted on the default bus while this test instance is registered.
     */
    private val events = mutableListOf<String>()
    private lateinit var page: DMSelectPictureActivity
    private lateinit var pics: List<String>
    /**
     * Kept so a test can make inserts fail and read back the rows, MIME types and cursors the
     * store handed out.
     */
    private lateinit var store: FakeMediaStore

    /**
     * EventBus delivers any posted String to this method, because its single parameter is String.
     */
    @Subscribe
    fun onEvent(e: String) { events += e }

    @Before
    fun openPage() {
        EventBus.getDefault().register(this)
        store = mediaStore(); grantStorage()
        pics = listOf(picture("a.jpg"), picture("b.png"), picture("c.gif"))
        val intent = Intent(app, DMSelectPictureActivity::class.java).putExtra("type", 14).putExtra("isCameraToGallery", true)
        page = Robolectric.buildActivity(DMSelectPictureActivity::class.java, intent).setup().get()
    }

    @After
    fun close() {
        EventBus.getDefault().unregister(this)
        stopKoin()
    }

    /**
     * Each getter re-reads the view or adapter, so it sees data after a reload.
     */
    private val grid get() = page.findViewById<RecyclerView>(R.id.rv)
    private val beans get() = (grid.adapter as DMChoosePicAdapter).data
    private val label get() = page.findViewById<TextView>(R.id.tv_choose_number).text.toString()
    private val sureColor get() = page.findViewById<TextView>(R.id.tv_sure).currentTextColor

    @Test
    fun onePictureIsSelectedAtATimeAndSureGoesOnToCompose() {
        assertEquals(listOf(pics[1], pics[0]), beans.map { it.url })
        // With nothing chosen, the sure button is grey (0xFF999999), and clicking it only shows a
        // toast.
        assertEquals(0xFF999999.toInt(), sureColor)
        page.window.decorView.click(R.id.tv_sure)
        assertEquals("未选择照片", ShadowToast.getTextOfLatestToast())

        grid.tap(0, R.id.iv_choice)
        // Selecting index 1 unchecks index 0, so at most one picture is checked. A second tap on
        // the same picture clears it.
        grid.tap(1, R.id.iv_choice)
        assertEquals(listOf(false, true), beans.map { it.isChecked })
        assertEquals("已选择1项" to 0xFFFFFFFF.toInt(), label to sureColor)
        grid.tap(1, R.id.iv_choice)
        assertEquals(listOf(false, false), beans.map { it.isChecked })
        assertEquals("未选择照片" to 0xFF999999.toInt(), label to sureColor)

        grid.tap(0, R.id.iv_choice)
        page.window.decorView.click(R.id.tv_sure)
        val next = shadowOf(page).nextStartedActivity
        assertEquals(DMHzpActivity::class.java.name, next.component!!.className)
        // Index 0 is b.png, so that path is forwarded along with the page's type 14.
        assertEquals(14 to pics[1], next.getIntExtra("type", 0) to next.getStringExtra("imageUri"))
        assertTrue(page.isFinishing)
        assertEquals(listOf("111"), events)
    }

    @Test
    fun aPhotoTakenWithTheCameraJoinsTheAlbumAndTheGridReloadsUnselected() {
        grid.tap(0, R.id.iv_choice)
        page.window.decorView.click(R.id.iv_take_photo)
        val camera = shadowOf(page).nextStartedActivityForResult
        assertEquals(DMTakeCamBaseActivity::class.java.name, camera.intent.component!!.className)
        // The defaults 9 and true differ from the expected values, so the asserts prove that both
        // extras were actually set.
        assertEquals(0 to false, camera.intent.getIntExtra("type", 9) to camera.intent.getBooleanExtra("isTake", true))
        assertEquals(listOf("111"), events)

        // A store that inserts nothing leaves the album as it was.
        store.full = true
        shadowOf(page).receiveResult(camera.intent, Activity.RESULT_OK, Intent().putExtra("imageUri", pictureFile("lost.jpg")))
        assertEquals("未选择照片", label)
        idle(1000)
        assertEquals(listOf(pics[1], pics[0]), beans.map { it.url })

        store.full = false
        val photo = pictureFile("photo.jpg")
        shadowOf(page).receiveResult(camera.intent, Activity.RESULT_OK, Intent().putExtra("imageUri", photo))
        // The photo is inserted with the image/jpeg type. After the reload it heads the list and
        // nothing is checked.
        assertEquals(photo to "image/jpeg", store.rows.last() to store.types.last())
        idle(1000)
        assertEquals(listOf(photo, pics[1], pics[0]), beans.map { it.url })
        assertEquals(listOf(false, false, false), beans.map { it.isChecked })
        // Every cursor the store handed out during these queries was closed by the page.
        assertTrue(store.cursors.all { it.isClosed })
    }

    @Test
    fun refusedStorageShowsTheStorageDialogWhoseButtonOpensAppSettings() {
        shadowOf(app).denyPermissions(android.Manifest.permission.READ_MEDIA_IMAGES)
        val refused = Robolectric.buildActivity(DMSelectPictureActivity::class.java, Intent(app, DMSelectPictureActivity::class.java)).setup().get()
        dialogClick(R.id.permission_before_setting)
        // Camera is granted and storage refused, so the grid stays empty. The refusal dialog
        // shows, and its bt_cancle button opens the app details settings.
        refused.refuseLastPermissionRequest(except = android.Manifest.permission.CAMERA)
        assertTrue((refused.findViewById<RecyclerView>(R.id.rv).adapter as DMChoosePicAdapter).data.isEmpty()) // camera alone lists nothing
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("无法使用存储权限", dialog.findViewById<TextView>(R.id.permission_tip_wm_title).text)
        assertEquals("在【设置】>【应用程序】>【美颜相机】>【权限】>【存储】中启用照片存储权限", dialog.findViewById<TextView>(R.id.permission_tip_wm_content).text)
        dialogClick(R.id.bt_cancle)
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(refused).nextStartedActivity.action)
    }
}
