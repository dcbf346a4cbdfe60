/*
 * Checks standalone parts: the crop view's handles, its crop and nine-tile outputs and its grid
 * lines; EXIF-aware loading and vertical stitching in BitmapUtils; the round text view's
 * half-height radius; the thread-local random provider and its serialised default; and the
 * coroutine main dispatcher loaded through CoroutineServiceLoader. Test images are solid-colour
 * bitmaps that image() writes to the cache dir. touch() feeds crop gestures straight to
 * onTouchEvent, so no window is involved.
 */
package com.ys.camera.beautiful.parts

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Looper
import android.os.Looper.getMainLooper
import android.view.MotionEvent
import android.view.View.MeasureSpec
import androidx.exifinterface.media.ExifInterface
import org.robolectric.RuntimeEnvironment
import app.stitch.editor.core.util.bitmap.StitchCallback
import app.stitch.editor.core.util.bitmap.BitmapUtils
import com.ys.camera.beautiful.R
import com.ys.camera.beautiful.customview.roundview.RoundTextView
import com.ys.camera.beautiful.ui.crop.DMCropView
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.internal.MainDispatcherFactory
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBitmapFactory
import runtime.random.BaseRandomProvider
import runtime.random.RandomProvider
import unnamed.CoroutineServiceLoader
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class PartsTest {
    private val ctx = RuntimeEnvironment.getApplication()

    private fun image(name: String, w: Int, h: Int, color: Int, format: Bitmap.CompressFormat = Bitmap.CompressFormat.PNG): File {
        val file = File(ctx.cacheDir, name)
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(color)
        file.outputStream().use { bitmap.compress(format, 100, it) }
        return file
    }

    /**
     * Down time, event time and meta state are all 0; the event goes directly to the view's
     * handler, with no dispatch through a window.
     */
    private fun touch(view: DMCropView, action: Int, x: Int, y: Int) =
        view.onTouchEvent(MotionEvent.obtain(0, 0, action, x.toFloat(), y.toFloat(), 0))

    @Test
    fun cropHandlesGridAndNineTiles() {
        val view = DMCropView(ctx)
        val spec = MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY)
        view.measure(spec, spec)
        view.layout(0, 0, 400, 400)
        // A 200×100 picture in a 400×400 view: 380 px of usable width gives a scale of 1.9, so
        // 380×190, and (400 − 190) / 2 = 105 gives a top of 105 and a bottom of 295.
        view.setImgUris(image("crop.png", 200, 100, Color.BLUE).path)
        // Fitted with one handle radius (10 px) of margin: 380 x 190, centred.
        assertEquals(listOf(10, 105, 390, 295), listOf(view.cropLeft, view.cropTop, view.cropRight, view.cropBottom))
        // A press at the top edge's midpoint grabs the top handle; a drag to 145 moves it there.
        touch(view, MotionEvent.ACTION_DOWN, 200, 105) // top handle
        touch(view, MotionEvent.ACTION_MOVE, 200, 145)
        touch(view, MotionEvent.ACTION_MOVE, 200, 50) // above the picture: ignored
        assertEquals(145, view.cropTop)
        // A press at x = 390 near the frame's vertical middle grabs the right handle, and the drag
        // pulls it in to 300.
        touch(view, MotionEvent.ACTION_DOWN, 390, 219) // right handle
        touch(view, MotionEvent.ACTION_MOVE, 300, 219)
        assertEquals(300, view.cropRight)
        // The frame is now 10..300 × 145..295, and the crop comes out at that frame's size in view
        // pixels: 290 × 150.
        val crop = view.cropBitmap
        assertEquals(290 to 150, crop.width to crop.height)
        val tiles = view.crop9Bitmap
        assertEquals(9, tiles.size)
        // 290 / 3 truncates to 96 and 150 / 3 is 50, so all nine tiles are the same size.
        assertTrue(tiles.all { it.width == 96 && it.height == 50 })
        val lines = mutableListOf<Int>()
        val canvas = object : Canvas() {
            override fun drawLine(a: Float, b: Float, c: Float, d: Float, p: Paint) { lines += listOf(a, b, c, d).map { it.toInt() } }
        }
        view.draw(canvas)
        // With the default crop type, no grid lines are drawn.
        assertTrue(lines.isEmpty())
        view.setCropType(9)
        view.draw(canvas) // thirds of the frame 10..300 x 145..295
        // Each line is x1 y1 x2 y2. The vertical lines fall at 10 + 290/3 ≈ 106.7 and 10 + 2·290/3
        // ≈ 203.3, both truncated, and the horizontal lines at 145 + 50 and 145 + 100.
        assertEquals("106 145 106 295 203 145 203 295 10 195 300 195 10 245 300 245", lines.joinToString(" "))
    }

    @Test
    fun exifRotationAndVerticalStitch() {
        // A 20×40 JPEG tagged as rotated 90°, so the loader should return it as 40×20.
        val turned = image("turned.jpg", 20, 40, Color.RED, Bitmap.CompressFormat.JPEG)
        ExifInterface(turned.path).apply {
            setAttribute(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_ROTATE_90.toString())
            saveAttributes()
        }
        val upright = BitmapUtils.loadOrientedBitmap(ctx, Uri.fromFile(turned))
        assertEquals(40 to 20, upright.width to upright.height)
        // Its EXIF block alone, with no picture after it: nothing to decode, a rotation to read.
        val header = turned.readBytes().let { it.copyOf(4 + ((it[4].toInt() and 0xFF) shl 8 or (it[5].toInt() and 0xFF))) }
        val broken = File(ctx.cacheDir, "broken.jpg").apply { writeBytes(header + byteArrayOf(-1, -39)) }
        // Once invalid data is disallowed, decoding a file with no image data returns null.
        ShadowBitmapFactory.setAllowInvalidImageData(false) // decode it as a device does: no bitmap
        assertEquals(ExifInterface.ORIENTATION_ROTATE_90, ExifInterface(broken.path).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0))
        // The rotation is still readable, but the loader returns null when the decode fails.
        assertNull(BitmapUtils.loadOrientedBitmap(ctx, Uri.fromFile(broken)))
        val uris = listOf(Uri.fromFile(turned), Uri.fromFile(broken), Uri.fromFile(File("/missing.png")), Uri.fromFile(image("n.png", 30, 10, Color.GREEN)))
        var stitched: Bitmap? = null
        // The result is read right after this call, so the callback is expected to have run by the
        // time loadAndStitch returns.
        BitmapUtils.loadAndStitch(ctx, uris, object : StitchCallback() {
            override fun onStitched(bitmap: Bitmap?) { stitched = bitmap }
        })
        val result = stitched!!
        // As wide as the widest, as tall as all together; narrower ones centred.
        assertEquals(40 to 30, result.width to result.height)
        // Row 25 lies in the green strip (rows 20..29). Centring a 30 px strip in 40 px puts it at
        // columns 5..34, so columns 4 and 35 stay transparent.
        assertEquals(listOf(0, Color.GREEN, Color.GREEN, 0), listOf(4, 5, 34, 35).map { result.getPixel(it, 25) })
        // An empty list stitches to null.
        assertNull(BitmapUtils.stitchVertically(emptyList()))
    }

    @Test
    fun roundViewTakesHalfItsHeightAsRadius() {
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.rv_backgroundColor, "#FF0000")
            .addAttribute(R.attr.rv_isRadiusHalfHeight, "true")
            .build()
        val view = RoundTextView(ctx, attrs)
        view.measure(MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(41, MeasureSpec.EXACTLY))
        view.layout(0, 0, 100, 41)
        val bg = view.background as GradientDrawable
        // A height of 41 gives 41 / 2 rounded down, so the radius is 20.
        assertEquals(20f, bg.cornerRadius, 0f)
        assertEquals(Color.RED, bg.color!!.defaultColor)
        // The view is 100 wide and 41 high, so the width-height-equal mode stays off.
        assertFalse(view.delegate.isWidthHeightEqual)
    }

    @Test
    fun randomProviderIsThreadLocalAndSerialisesToDefault() {
        val provider = RandomProvider.threadSafe as BaseRandomProvider
        // Another thread receives its own Random, while repeated reads on this thread return one
        // shared instance.
        val other = Executors.newSingleThreadExecutor().submit<java.util.Random> { provider.random }.get()
        assertNotSame(other, provider.random)
        assertSame(provider.random, provider.random)
        // DEFAULT is used before it is written out; reading it back yields the same DEFAULT
        // object, not a copy.
        RandomProvider.DEFAULT.nextInt2()
        val bytes = ByteArrayOutputStream().also { ObjectOutputStream(it).use { o -> o.writeObject(RandomProvider.DEFAULT) } }.toByteArray()
        assertSame(RandomProvider.DEFAULT, ObjectInputStream(ByteArrayInputStream(bytes)).readObject())
    }

    @OptIn(InternalCoroutinesApi::class)
    @Test
    fun mainDispatcherRunsOnTheMainLooper() {
        // Takes the first main-dispatcher factory the loader finds and builds a dispatcher from it
        // with no other factories.
        val factory = CoroutineServiceLoader.mainDispatcherFactories().next() as MainDispatcherFactory
        val main = factory.createDispatcher(emptyList())
        var looper: Looper? = null
        CoroutineScope(main).launch { looper = Looper.myLooper() }
        // launch only posts the block to the main looper, so nothing has run until that looper
        // idles.
        assertNull(looper) // posted, not run in place
        shadowOf(getMainLooper()).idle()
        assertSame(getMainLooper(), looper)
        // The first exception handler the loader supplies is a CoroutineExceptionHandler.
        assertTrue(CoroutineServiceLoader.exceptionHandlers().next() is CoroutineExceptionHandler)
    }
}
