package com.ys.camera.beautiful.pictures

import android.app.Activity
import android.app.Application
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper.getMainLooper
import android.provider.MediaStore
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/**
 * The device's media store as the pages use it: rows of (_id, _data), listed oldest first, with the
 * type each was inserted as and the cursors it handed out. A full store inserts nothing (null).
 */
class FakeMediaStore : ContentProvider() {
    val rows = mutableListOf<String>()
    val types = mutableListOf<String?>()
    val cursors = mutableListOf<Cursor>()
    var full = false
    override fun onCreate() = true
    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        if (full) return null
        rows += values!!.getAsString(MediaStore.Images.Media.DATA)
        types += values.getAsString(MediaStore.Images.Media.MIME_TYPE)
        return ContentUris.withAppendedId(uri, rows.size.toLong())
    }
    override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
        MatrixCursor(arrayOf("_id", "_data")).apply { rows.forEachIndexed { i, d -> addRow(arrayOf(i + 1, d)) } }.also { cursors += it }
    override fun getType(uri: Uri): String? = null
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
}

val app: Application get() = RuntimeEnvironment.getApplication()
fun mediaStore(): FakeMediaStore = Robolectric.setupContentProvider(FakeMediaStore::class.java, MediaStore.AUTHORITY)

fun grantStorage() = shadowOf(app).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES)

/** Writes a picture file of that size (no file when h is 0, junk bytes when h < 0). */
fun pictureFile(name: String, w: Int = 40, h: Int = 30): String {
    val f = File(app.getExternalFilesDir(null), name)
    when {
        h < 0 -> f.writeText("not a picture")
        h > 0 -> f.outputStream().use { Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
    return f.path
}

/** Writes the picture and adds it to the media store, as the camera or a download would. */
fun picture(name: String, w: Int = 40, h: Int = 30): String = pictureFile(name, w, h).also {
    app.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply { put(MediaStore.Images.Media.DATA, it) })
}

fun idle(ms: Long = 0) = shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms))

/** Taps the view [id] of the grid cell at [pos], scrolling to it first; waits out the click debounce. */
fun RecyclerView.tap(pos: Int, id: Int) {
    scrollToPosition(pos)
    idle()
    findViewHolderForAdapterPosition(pos)!!.itemView.findViewById<View>(id).performClick()
    idle(600)
}

fun View.click(id: Int) {
    findViewById<View>(id).performClick()
    idle(600)
}

fun dialogClick(id: Int) = ShadowDialog.getLatestDialog().findViewById<View>(id).performClick().also { idle() }

/** Answers the page's last permission request as the system does when all of it but [except] is refused; returns what was asked. */
fun Activity.refuseLastPermissionRequest(except: String? = null): List<String> {
    val asked = shadowOf(this).lastRequestedPermission
    shadowOf(this).internalCallDispatchActivityResult("@android:requestPermissions:", asked.requestCode, Activity.RESULT_OK,
        Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked.requestedPermissions)
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, IntArray(asked.requestedPermissions.size) { if (asked.requestedPermissions[it] == except) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED }))
    idle()
    return asked.requestedPermissions.toList()
}
