package com.ys.camera.beautiful.home

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.view.View
import androidx.camera.core.CameraState
import androidx.camera.lifecycle.ProcessCameraProvider
import com.ys.camera.beautiful.host.HostCameras
import com.ys.camera.beautiful.ui.camera.DMHomeCameraActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBitmapFactory
import org.robolectric.shadows.ShadowEnvironment
import java.io.File
import java.time.Duration

/** The device's media store: rows of (_id, _display_name, relative_path, mime_type), each with its file. */
class Gallery : ContentProvider() {
    val rows = mutableListOf<Pair<ContentValues, File>>()
    override fun onCreate() = true
    override fun insert(uri: Uri, values: ContentValues?): Uri {
        rows += values!! to File.createTempFile("media", null)
        return ContentUris.withAppendedId(uri, rows.size.toLong())
    }
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(rows[ContentUris.parseId(uri).toInt() - 1].second, ParcelFileDescriptor.parseMode(mode))
    override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
        MatrixCursor(arrayOf("_id", "_display_name", "relative_path", "mime_type")).apply {
            rows.forEachIndexed { i, (v, _) -> addRow(arrayOf(i + 1, v.get("_display_name"), v.get("relative_path"), v.get("mime_type"))) }
        }
    override fun getType(uri: Uri): String? = null
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
}

val app get() = RuntimeEnvironment.getApplication()

fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

/** The host's cameras and storage, [perms] granted, then the home camera started by its intent. */
fun home(vararg perms: String): DMHomeCameraActivity {
    HostCameras.register()
    ShadowEnvironment.addExternalDir("ext")
    if (perms.isNotEmpty()) shadowOf(app).grantPermissions(*perms)
    return Robolectric.buildActivity(DMHomeCameraActivity::class.java, Intent(app, DMHomeCameraActivity::class.java))
        .setup().get().also { idle() }
}

/** Clicks the view, then waits out the click debounce. */
fun Activity.tap(id: Int, wait: Long = 1100) {
    findViewById<View>(id).performClick()
    idle(wait)
}

fun Activity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

/** The user answers the last permission request. */
fun Activity.answer(granted: Boolean) {
    val r = shadowOf(this).lastRequestedPermission
    if (granted) shadowOf(app).grantPermissions(*r.requestedPermissions)
    onRequestPermissionsResult(r.requestCode, r.requestedPermissions, IntArray(r.requestedPermissions.size) { if (granted) 0 else -1 })
    // The system's permission screen has returned, so the page may ask again.
    Activity::class.java.getDeclaredField("mHasCurrentPermissionsRequest").apply { isAccessible = true }.setBoolean(this, false)
    idle()
}

/** Lens facing of each camera CameraX has open. */
fun openLenses() = ProcessCameraProvider.getInstance(app).get().availableCameraInfos
    .filter { it.cameraState.value?.type.let { t -> t == CameraState.Type.OPEN || t == CameraState.Type.OPENING } }
    .map { it.lensFacing }

/** A picture as CameraX leaves it in [file]. */
fun photo(file: File): Uri {
    file.parentFile?.mkdirs()
    file.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    return Uri.fromFile(file)
}

/** The pictures the media store lists, decoded; null where a file is no image. */
fun Gallery.pictures(): List<Bitmap?> {
    ShadowBitmapFactory.setAllowInvalidImageData(false)
    return app.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)!!.use { c ->
        generateSequence { if (c.moveToNext()) c.getLong(0) else null }.toList()
    }.map { BitmapFactory.decodeStream(app.contentResolver.openInputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, it))) }
}
