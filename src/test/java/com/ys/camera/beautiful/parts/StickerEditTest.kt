/*
 * Robolectric tests for the photo-edit activity's sticker screen, run over a 200 x 100 solid blue
 * PNG written to the cache dir. open() starts the activity with that file's plain path and drains
 * the main looper, so work posted during setup has run before any assertion. tap() forces a layout
 * pass on the sticker list so the wanted row has a view holder, and touch() sends raw MotionEvents
 * to the sticker view. One test turns on the CoreManager ad flags, and the @After method switches
 * them off again for the tests that follow.
 */
package com.ys.camera.beautiful.parts

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Environment
import android.os.Looper.getMainLooper
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import app.core.common.base.storage.PrefsHelper
import com.lorretec.core.CoreManager
import com.ys.camera.beautiful.R
import com.ys.camera.beautiful.ui.edit.DMPhotoEditBaseActivity
import com.ys.camera.beautiful.ui.edit.DMStickerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBitmapFactory
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class StickerEditTest {
    private val ctx = RuntimeEnvironment.getApplication()

    /**
     * Resets both flags that savesPictureWithStickersThroughTheAdGate sets, so a later test does
     * not meet the ad dialog when it saves.
     */
    @After
    fun adsOff() {
        CoreManager.coreAllIsShow = false
        CoreManager.coreTagApp = false
    }

    private fun open(path: String): DMPhotoEditBaseActivity {
        // The path goes in as a bare file path, not a content URI; saveFailsWithoutPicture passes
        // the literal text "null" instead.
        val intent = Intent(ctx, DMPhotoEditBaseActivity::class.java).putExtra("edit_type", 2).putExtra("imageUri", path)
        // setup() runs create, start and resume, and idle() then runs anything those callbacks
        // posted to the main looper.
        val activity = Robolectric.buildActivity(DMPhotoEditBaseActivity::class.java, intent).setup().get()
        shadowOf(getMainLooper()).idle()
        return activity
    }

    private fun picture(): String {
        // Every call writes to the same cache file name and overwrites it; the save test's regex
        // matches on this name.
        val file = File(ctx.cacheDir, "blue.png")
        val bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.BLUE)
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file.path
    }

    private fun tap(activity: DMPhotoEditBaseActivity, position: Int) {
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view2)
        // Robolectric does not lay out on its own after a scroll. Measuring at the list's current
        // size with EXACTLY and laying it out at the same bounds makes RecyclerView bind the
        // scrolled-to row. Without that, findViewHolderForAdapterPosition returns null and the !!
        // throws.
        list.scrollToPosition(position)
        list.measure(View.MeasureSpec.makeMeasureSpec(list.width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(list.height, View.MeasureSpec.EXACTLY))
        list.layout(list.left, list.top, list.right, list.bottom)
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    /**
     * Down time, event time and meta state are all 0; the events are never recycled.
     */
    private fun touch(view: View, action: Int, x: Float, y: Float) =
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))

    @Test
    fun addsStickersUpToTenAndReportsTheCountedOnes() {
        val activity = open(picture())
        assertEquals("贴纸", activity.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals(30, activity.findViewById<RecyclerView>(R.id.recycler_view2).adapter!!.itemCount)
        val view = activity.findViewById<DMStickerView>(R.id.sticker_view)
        // Ten taps on positions 0 to 9 fill the view to its limit. The eleventh tap must be
        // refused with the limit toast and leave the count at ten.
        for (position in 0 until 10) tap(activity, position)
        assertEquals(10, view.stickers.size)
        tap(activity, 22) // img_33
        assertEquals("最多添加10张贴图", ShadowToast.getTextOfLatestToast())
        assertEquals(10, view.stickers.size)
        // After these ten taps, the STORE prefs hold true for key sticker_7 but not for sticker_8.
        assertTrue(PrefsHelper.of(PrefsHelper.STORE).getBoolean("sticker_7", false))
        assertFalse(PrefsHelper.of(PrefsHelper.STORE).getBoolean("sticker_8", false))
    }

    @Test
    fun savesPictureWithStickersThroughTheAdGate() {
        // With both flags on, the save button opens the ad option dialog instead of saving
        // straight away.
        CoreManager.coreAllIsShow = true
        CoreManager.coreTagApp = true
        val activity = open(picture())
        val view = activity.findViewById<DMStickerView>(R.id.sticker_view)
        tap(activity, 0)
        // The sticker drawn over the picture (LEGACY logs draws).
        assertTrue(Regex("blue.png scaled.*\n.*drawable/img_11 at").containsMatchIn(shadowOf(view.cropBitmap).description))
        activity.findViewById<View>(R.id.tv_save).performClick()
        // The ad option dialog: watching the (stand-in) video ends in onFinish, which saves.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_cancel).performClick()
        shadowOf(getMainLooper()).idle()
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
        assertTrue(view.stickers.isEmpty())
        val dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "美颜相机")
        // Takes the greatest name among the files starting with "sticker_". Its decoded size must
        // equal the view's crop rectangle, so the saved file holds only the cropped area.
        val saved = BitmapFactory.decodeFile(dir.listFiles()!!.filter { it.name.startsWith("sticker_") }.maxBy { it.name }.path)
        assertEquals(view.cropRight - view.cropLeft to view.cropBottom - view.cropTop, saved.width to saved.height)
    }

    @Test
    fun saveFailsWithoutPicture() {
        // With invalid data refused, BitmapFactory yields null for a path that decodes to nothing,
        // so there is no picture to save. The activity shows the failure toast and stays open.
        ShadowBitmapFactory.setAllowInvalidImageData(false)
        val activity = open("null")
        activity.findViewById<View>(R.id.tv_save).performClick()
        assertEquals("保存失败了", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
    }

    @Test
    fun stickerHandlesMoveFlipRotateScaleAndDelete() {
        val activity = open(picture())
        val view = activity.findViewById<DMStickerView>(R.id.sticker_view)
        // A 96 px sticker puts each handle 48 px from the centre on both axes.
        tap(activity, 0) // 96 x 96, icons 24 x 24
        val s = view.current!!
        val cx = s.center.x.toFloat()
        val cy = s.center.y.toFloat()
        // Corners: delete top-left, scale top-right, flip bottom-right, rotate bottom-left.
        assertEquals(cx - 48, s.deleteHandle.x, 0.5f)
        assertEquals(cy - 48, s.scaleHandle.y, 0.5f)
        assertEquals(cx + 48, s.flipHandle.x, 0.5f)
        assertEquals(cy + 48, s.rotateHandle.y, 0.5f)
        // Tapping empty space deselects, the body selects again and drags.
        touch(view, MotionEvent.ACTION_DOWN, 2f, 2f)
        assertNull(view.current)
        touch(view, MotionEvent.ACTION_DOWN, cx, cy)
        touch(view, MotionEvent.ACTION_MOVE, cx + 20, cy + 10)
        touch(view, MotionEvent.ACTION_UP, cx + 20, cy + 10)
        // The drag of (+20, +10) moves the integer centre by the same amount; x and y below are
        // that new centre.
        assertEquals(cx.toInt() + 20, s.center.x)
        val x = cx + 20
        val y = cy + 10
        // This point is 12 px past the flip corner (x + 48, y + 48) on both axes.
        touch(view, MotionEvent.ACTION_DOWN, x + 60, y + 60) // flip icon
        assertTrue(s.flipHorizontal)
        // From the centre, (-60, +60) to (+60, +60) turns the vector from 135° to 45°, so the
        // rotation becomes -90°. Rotating the delete corner's offset (-48, -48) by -90° gives
        // (-48, +48), which the next two asserts check.
        touch(view, MotionEvent.ACTION_DOWN, x - 60, y + 60) // rotate icon, dragged a quarter turn
        touch(view, MotionEvent.ACTION_MOVE, x + 60, y + 60)
        assertEquals(-90f, s.rotation, 0.5f)
        assertEquals(x - 48, s.deleteHandle.x, 0.5f)
        assertEquals(y + 48, s.deleteHandle.y, 0.5f)
        // Rotation goes back to 0 so the scale drag below is measured along an upright diagonal.
        s.rotation = 0f
        touch(view, MotionEvent.ACTION_DOWN, x + 60, y - 60) // scale icon, dragged halfway in
        // The distance from the centre falls from 60√2 to 30√2, so the scale is 0.5 and the
        // sticker is 48 px, 24 px each side.
        touch(view, MotionEvent.ACTION_MOVE, x + 30, y - 30)
        assertEquals(0.5f, s.scale, 0.01f)
        // A ratio of 12/60 = 0.2 would make the sticker 96 × 0.2 = 19.2 px, below 25, so the move
        // is ignored and the scale stays 0.5.
        touch(view, MotionEvent.ACTION_MOVE, x + 12, y - 12) // 0.2 would be under 25 px: refused
        assertEquals(0.5f, s.scale, 0.01f)
        // At half size the body spans ±24 px, so an offset of 30 px is outside and 20 px is
        // inside.
        assertFalse(s.contains(x + 30, y))
        assertTrue(s.contains(x + 20, y))
        // The half-size top-left corner sits at (x - 24, y - 24); the tap lands 12 px further out
        // on both axes.
        touch(view, MotionEvent.ACTION_DOWN, x - 24 - 12, y - 24 - 12) // delete icon
        assertTrue(view.stickers.isEmpty())
    }
}
