package com.ys.camera.beautiful.capture

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Environment
import android.os.Looper
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/** Writes a 40x20 PNG whose left half is red and right half blue, so a mirrored copy is told apart. */
fun writePicture(file: File): File {
    val bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888)
    for (x in 0 until 40) for (y in 0 until 20) bitmap.setPixel(x, y, if (x < 20) Color.RED else Color.BLUE)
    file.parentFile?.mkdirs()
    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    return file
}

/** The app's album folder, Pictures/<app name>. */
fun albumDir() = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "美颜相机")

/** Runs the main looper while other threads (the compose renderer, Glide) finish their work. */
fun waitFor(done: () -> Boolean): Boolean {
    repeat(200) {
        if (done()) return true
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(10)
    }
    return done()
}
