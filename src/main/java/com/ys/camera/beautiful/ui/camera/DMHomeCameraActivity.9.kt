package com.ys.camera.beautiful.ui.camera

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.ContentValues
import android.graphics.Bitmap
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Size
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.annotation.RequiresApi
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import com.ys.camera.beautiful.R
import com.ys.camera.beautiful.ui.base.BaseDMHomeCameraActivity
import image.view.helper.BackgroundImageHelper
import java.io.IOException

class DMHomeCameraActivity : BaseDMHomeCameraActivity() {

    private var facingState: Int = CameraSelector.LENS_FACING_FRONT
    override fun getLayoutId(): Int {
        return R.layout.dm_activity_simple_camera
    }

    private var cameraProvider: ProcessCameraProvider? = null

    private var imageCapture: ImageCapture? = null

    private var cameraOverlay: View? = null

    private var previewLayoutParams: FrameLayout.LayoutParams? = null

    private var currentMode = 0

    private lateinit var previewSize: Size

    override fun onCaptureReady() {
    }

    /**
     * Branches on facingState: 0 and 1 are the CameraX front and back constants, and 2 to 6 pick
     * the other overlay layouts. Any other value changes nothing. Every branch except front resets
     * currentMode to 0 and needs cameraOverlay set, or the !! throws.
     */
    fun applyStepLayout() {
        when (facingState) {
            CameraSelector.LENS_FACING_FRONT -> {
                BackgroundImageHelper.applyDefault(findCachedViewById(R.id.home_camera_image_show) as ImageView,0)
            }
            CameraSelector.LENS_FACING_BACK -> {
                currentMode = 0
                BackgroundImageHelper.applyDefault(cameraOverlay!!.findViewById(R.id.ig_top2left),0)
                BackgroundImageHelper.applyDefault(cameraOverlay!!.findViewById(R.id.ig_top2right),0)
                previewLayoutParams?.gravity = Gravity.TOP
                previewLayoutParams?.topMargin = 0
            }
            2 -> {
                currentMode = 0
                BackgroundImageHelper.applyDefault(cameraOverlay!!.findViewById(2131232984),0)
                BackgroundImageHelper.applyDefault(cameraOverlay!!.findViewById(2131232985),0)
                BackgroundImageHelper.applyDefault(cameraOverlay!!.findViewById(R.id.ig_bottom2left),0)
                BackgroundImageHelper.applyDefault(cameraOverlay!!.findViewById(R.id.ig_bottom2right),0)
                previewLayoutParams?.gravity = Gravity.START or Gravity.TOP
                previewLayoutParams?.topMargin = 0
            }
            3 -> {
                currentMode = 0
                BackgroundImageHelper.applyDefault(cameraOverlay!!.findViewById(R.id.ig_left2top),0)
                BackgroundImageHelper.applyDefault(cameraOverlay!!.findViewById(R.id.ig_left2bottom),0)
                previewLayoutParams?.gravity = Gravity.START
                previewLayoutParams?.topMargin = 0
            }
            4 -> {
                currentMode = 0
                BackgroundImageHelper.applyDefault(cameraOverlay!!.findViewById(R.id.ig_top1left),0)
                BackgroundImageHelper.applyDefault(cameraOverlay!!.findViewById(R.id.ig_top1center),0)
                BackgroundImageHelper.applyDefault(cameraOverlay!!.findViewById(R.id.ig_top1right),0)

                previewLayoutParams?.gravity = Gravity.TOP
                previewLayoutParams?.topMargin = 0
            }
            5 -> {
                currentMode = 0
                BackgroundImageHelper.applyDefault(
                    cameraOverlay!!.findViewById(R.id.ig_round2top),
                    0
                )
                BackgroundImageHelper.applyDefault(
                    cameraOverlay!!.findViewById(R.id.ig_round2left),
                    0
                )
                BackgroundImageHelper.applyDefault(
                    cameraOverlay!!.findViewById(R.id.ig_round2right),
                    0
                )
                previewLayoutParams?.gravity = Gravity.TOP
                previewLayoutParams?.topMargin = 0
                // previewSize is lateinit, so it must be assigned before this branch runs.
                // Otherwise the read throws. The height is halved, so a 1080x1920 size gives a
                // 1080x960 preview.
                previewLayoutParams?.width = previewSize.width
                previewLayoutParams?.height = previewSize.height / 2
                (findCachedViewById(R.id.home_camera_previewView) as PreviewView).layoutParams = previewLayoutParams
            }
            6 -> {
                currentMode = 0
                BackgroundImageHelper.applyDefault(cameraOverlay!!.findViewById(R.id.ig_round4topleft),0)
                BackgroundImageHelper.applyDefault(cameraOverlay!!.findViewById(R.id.ig_round4topright),0)
                BackgroundImageHelper.applyDefault(cameraOverlay!!.findViewById(R.id.ig_round4bottomleft),0)
                BackgroundImageHelper.applyDefault(cameraOverlay!!.findViewById(R.id.ig_round4bottomright),0)
                BackgroundImageHelper.applyDefault(cameraOverlay!!.findViewById(2131232978),0)
                BackgroundImageHelper.applyDefault(cameraOverlay!!.findViewById(2131232979),0)
                previewLayoutParams?.gravity = Gravity.START or Gravity.TOP
                previewLayoutParams?.topMargin = 0
            }
        }
    }

    private val storagePermissions = arrayOf<String>()


    private val cameraPermissions = arrayOf<String>(
        android.Manifest.permission.CAMERA,
        android.Manifest.permission.READ_MEDIA_IMAGES,
        android.Manifest.permission.WRITE_EXTERNAL_STORAGE
    )


    /**
     * Returns storagePermissions, which is empty, so callers get zero entries.
     */
    fun getPalaceTitles(): Array<String> {
        return storagePermissions
    }

    /**
     * isExternalStorageManager exists from API 30 on, and it is only reached behind the SDK_INT
     * check below.
     */
    @SuppressLint("NewApi")
    fun requestAllFilesAccess(requestCode: Int, callback: (() -> Unit)?) {
        when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.R -> {
                if (!Environment.isExternalStorageManager()) {
                    // On this path callback is not invoked. Confirming the dialog hands
                    // requestCode to onAllFilesAccessConfirmed instead.
                    AlertDialog.Builder(this)
                        .setMessage("本程序需要您同意允许访问所有文件权限")
                        .setPositiveButton("确定") { _, _ ->
                            onAllFilesAccessConfirmed(requestCode)
                        }
                        .show()
                } else {
                    callback?.invoke()
                }
            }

            else -> {
                // Below API 30 there is no all-files access to ask for, so the callback runs at
                // once.
                callback?.invoke()
            }
        }
    }

    fun getCameraPermissions(): Array<String> {
        return cameraPermissions
    }







    /**
     * RELATIVE_PATH exists only from API 29, hence the requirement.
     */
    @RequiresApi(Build.VERSION_CODES.Q)
    fun saveBitmapToGallery(context: Activity, albumName: String, bitmap: Bitmap) {
        // The name uses the millisecond clock, so two saves in the same millisecond get the same
        // display name.
        val fileName = "IMG_${System.currentTimeMillis()}.jpg"

        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
            put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
            // The image goes under DCIM in a folder named albumName.
            put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/$albumName")
        }

        val resolver = context.contentResolver
        val uri = if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
        } else {
            resolver.insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI, values)
        } ?: return

        try {
            val out = resolver.openOutputStream(uri)
            // Quality 100 is the highest JPEG quality.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
            out?.flush()
            out?.close()
        } catch (e: IOException) {
            // A write failure is only logged and is not passed to the caller.
            e.printStackTrace()
        }
    }

    private var viewCache: MutableMap<Int, View> = mutableMapOf()

    // Looks up a view by id once and keeps it for later calls.
    fun findCachedViewById(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            // A missing view is not cached, so a lookup for an absent id goes to findViewById on
            // every call.
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }


}
