/*
 * Turns each path in the list into a file Uri and, on the IO dispatcher, asks
 * BitmapUtils.loadAndStitch for the combined bitmap, saving it as a JPEG in DCIM and having the
 * media scanner index it. The loading dialog covers the whole job. With no saved file, the page
 * shows a toast and finishes; otherwise it shows the file and sets RESULT_OK.
 */
package com.ys.camera.beautiful.ui.camera

import android.graphics.Bitmap
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Environment
import android.widget.ImageView
import androidx.lifecycle.lifecycleScope
import app.module.common.base.util.showToast
import app.stitch.editor.core.util.bitmap.StitchCallback
import app.stitch.editor.core.util.bitmap.BitmapUtils
import com.bumptech.glide.Glide
import com.ys.camera.beautiful.R
import com.ys.camera.beautiful.ui.base.BaseDMActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileOutputStream

/**
 * Stitches the chosen pictures ("imageUriList", file paths) one below the other, shows the result
 * and saves it to the album; a saved puzzle returns RESULT_OK, which closes the picker too.
 */
class DMPuzzleActivity : BaseDMActivity() {

    override fun getLayoutId(): Int = R.layout.dm_activity_puzzle

    override fun initView() {
        findViewById<ImageView>(R.id.puzzle_close).setOnClickListener { finish() }
        // A missing extra becomes an empty list rather than a null.
        val uris = intent.getStringArrayListExtra("imageUriList").orEmpty().map { Uri.fromFile(File(it)) }
        showLoading(R.string.loading_puzzle)
        lifecycleScope.launch {
            val saved = withContext(Dispatchers.IO) {
                // file is set inside the callback and read once loadAndStitch returns; it stays
                // null when the callback gets a null bitmap.
                var file: File? = null
                BitmapUtils.loadAndStitch(this@DMPuzzleActivity, uris, object : StitchCallback() {
                    override fun onStitched(result: Bitmap?) {
                        if (result != null) file = save(result)
                    }
                })
                file
            }
            // The dialog closes on both outcomes, before the branch.
            dismissLoading()
            if (saved == null) {
                showToast("拼图失败，请重新选择图片")
                // Finishing without setResult leaves the caller with RESULT_CANCELED, so the
                // picker is not closed.
                finish()
                return@launch
            }
            Glide.with(this@DMPuzzleActivity).load(saved).into(findViewById<ImageView>(R.id.puzzle_result))
            // RESULT_OK is set only after a successful save and reaches the caller when the user
            // closes this page.
            setResult(RESULT_OK)
            showToast("拼图已保存到相册")
        }
    }

    private fun save(bitmap: Bitmap): File {
        val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
        // mkdirs also covers a device where the DCIM folder does not exist yet.
        dir.mkdirs()
        val file = File(dir, "puzzle_${System.currentTimeMillis()}.jpg")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // The scan makes the new JPEG show up in gallery apps without waiting for a later system
        // scan.
        MediaScannerConnection.scanFile(this, arrayOf(file.path), arrayOf("image/jpeg"), null)
        return file
    }
}
