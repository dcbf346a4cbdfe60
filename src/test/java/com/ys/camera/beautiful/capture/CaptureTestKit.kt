package com.ys.camera.beautiful.capture

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Environment
import android.os.Looper
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/** Writes a red 40x20 PNG. Under LEGACY graphics a Matrix copy has no pixels, so a rewrite is told apart. */
fun writePicture(file: File): File {
    val bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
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
