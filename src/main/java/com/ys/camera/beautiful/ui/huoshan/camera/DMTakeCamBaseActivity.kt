/*
 * Implements a CameraX photo screen that takes one picture and returns its file path to the
 * caller. initData registers for events, lists the device's images for a gallery thumbnail and
 * wires the flash, switch-camera and shutter buttons. Once the preview view is laid out,
 * startCamera binds preview, capture and analysis use cases to the activity lifecycle. A shutter
 * tap passes through a storage permission flow (tip dialog, RxPermissions request, settings
 * dialog) before takePicture writes a JPEG into saveDir on a single-thread executor. onPhotoReady
 * may rewrite the file mirrored, depending on manufacturer, API level and camera, then sets the
 * "imageUri" result and finishes.
 */
package com.ys.camera.beautiful.ui.huoshan.camera

import android.Manifest
import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.hardware.display.DisplayManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.util.DisplayMetrics
import android.util.Log
import android.util.Size
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import com.ys.camera.beautiful.R
import app.ui.common.view.dialog.PermissionTipDialog
import pelnovia.app.ui.popup.dialog.PermissionTipDialog as SettingDialog
import app.di.module.viewmodel.proceedWithCallback
import com.ys.camera.beautiful.ui.base.BaseDMActivity
import com.ys.camera.beautiful.util.ClickUtil
import com.ys.camera.beautiful.util.ExifHelper
import com.ys.camera.beautiful.util.FileUtil
import com.ys.camera.beautiful.util.KvStore
import com.ys.camera.beautiful.util.RoundedTransform
import com.ys.camera.beautiful.util.RxPermissionsHelper
import com.ys.camera.beautiful.util.SettingsUtil
import com.ys.camera.beautiful.util.SpStore
import com.ys.camera.beautiful.util.SpUtil
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Locale
import java.util.concurrent.ExecutionException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.properties.Delegates
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Shared state: cameraSelector and flashMode are read by startCamera each time it rebuilds
 * imageCapture, and imageCapture is null until the first bind succeeds.
 */
class DMTakeCamBaseActivity : BaseDMActivity() {

    /**
     * Set in onImageSaved to either the Uri CameraX reports or, when that is null, a file Uri of
     * the output file; onPhotoReady receives this value.
     */
    var photoUri: Uri? = null
    private var cameraProvider: ProcessCameraProvider? = null
    private lateinit var cameraExecutor: ExecutorService
    private var imageCapture: ImageCapture? = null
    private var storageDialog: PermissionTipDialog? = null
    private var preview: Preview? = null
    private var settingDialog: SettingDialog? = null
    /**
     * Read from the "isTake" intent extra; when true, onPhotoReady also registers the photo with
     * MediaStore and asks the media scanner to index it.
     */
    private var isTake = false
    /**
     * Capture starts on the front camera; switchCamera toggles between the two defaults, and the
     * mirroring in takePicture and onPhotoReady branches on this value.
     */
    private var cameraSelector: CameraSelector = CameraSelector.DEFAULT_FRONT_CAMERA
    /**
     * Requested together through requestEachCombined, so the user's answer arrives as a single
     * combined Permission.
     */
    val permissions = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE,
    )
    /**
     * Stays -1 until the posted block in initData reads the preview's display, so displayListener
     * ignores every change before the camera is set up.
     */
    private var displayId: Int = -1
    private val displayManager by lazy { getSystemService(Context.DISPLAY_SERVICE) as DisplayManager }
    private val imagePaths: MutableList<String> = mutableListOf()
    /**
     * An observable delegate does not fire for its initial value, so initData assigns
     * FLASH_MODE_OFF explicitly to draw the icon; after that, each assignment swaps the icon
     * according to whether the new mode is ON.
     */
    private var flashMode: Int by Delegates.observable(ImageCapture.FLASH_MODE_OFF) { _, _, newValue ->
        findViewById<ImageView>(R.id.iv_light).setImageResource(
            if (newValue == ImageCapture.FLASH_MODE_ON) 2131492892 else 2131492891)
    }

    /**
     * Releases what initData set up: the capture executor, the display listener and the EventBus
     * registration.
     */
    override fun onDestroy() {
        super.onDestroy()
        cameraExecutor.shutdown()
        displayManager.unregisterDisplayListener(displayListener)
        EventBus.getDefault().unregister(this)
    }

    /**
     * Any String posted on the default EventBus reaches this method on the main thread; only the
     * exact value "111" closes the screen, and the isFinishing check skips a repeated finish.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(fromMsg: String) {
        if (fromMsg == "111") {
            if (!isFinishing) finish()
        }
    }

    private val displayListener = object : DisplayManager.DisplayListener {
        override fun onDisplayAdded(displayId: Int) = Unit
        override fun onDisplayRemoved(displayId: Int) = Unit
        // Only the display the preview was placed on matters; copying its rotation into
        // imageCapture makes later captures follow the device orientation, and before the first
        // bind imageCapture is null so nothing changes.
        override fun onDisplayChanged(displayId: Int) {
            val view = findViewById<PreviewView>(R.id.previewView) ?: return
            if (displayId == this@DMTakeCamBaseActivity.displayId) {
                Log.d("ComicCameraActivity", "Rotation changed: ${view.display.rotation}")
                this@DMTakeCamBaseActivity.imageCapture?.targetRotation = view.display.rotation
            }
        }
    }

    /**
     * 判断屏幕宽高比更接近4:3还是16:9
     */
    private fun computeAspectIndex(weight: Int, height: Int): Int {
        // Dividing the larger side by the smaller makes argument order irrelevant. Example:
        // 1080x1920 gives 1.778, which is 0.444 from 4:3 and 0 from 16:9, so 1; 1200x1600 gives
        // 1.333, so 0. An exact tie returns 0.
        val aspectRatio = max(weight, height).toDouble() / min(weight, height).toDouble()
        return if (abs(aspectRatio - 4.0 / 3.0) <= abs(aspectRatio - 16.0 / 9.0)) 0 else 1
    }

    /**
     * 读取设备图片
     */
    private fun loadImagePaths(context: Context): List<String>? {
        // Clears and refills the shared imagePaths list and returns that same list, so initData
        // can read imagePaths directly after the call.
        imagePaths.clear()
        val imgList = arrayListOf<String>()
        val uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val cursor = context.contentResolver.query(uri, null, null, null, null)
        // A null or empty cursor skips the loop and returns null with imagePaths left empty.
        if (cursor != null && cursor.count > 0) {
            while (cursor.moveToNext()) {
                val index = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA)
                val path = cursor.getString(index)
                // The extension is the text after the last dot, lower-cased, e.g. "/x/IMG.JPG"
                // yields "jpg". A path without a dot gives index -1, so the whole path is compared
                // and is normally rejected.
                val dotPosition = path.lastIndexOf(".")
                val endPath = path.substring(dotPosition + 1, path.length)
                val fileType = endPath.lowercase(Locale.getDefault())
                if (fileType.equals("jpg") || fileType.equals("png") || fileType.equals("jpeg") || fileType.equals(
                        "bmp"
                    )
                ) {
                    //判断文件是否存在
                    if (File(path).exists()) {
                        imgList.add(path)
                    }
                }
            }
            cursor.close()
            // distinct keeps the first occurrence of each path in query order, so imagePaths[0] is
            // the first matching row the unsorted query returned.
            val distinctImgList = imgList.distinct()
            for (image in distinctImgList) {
                imagePaths.add(image)
            }
            return imagePaths
        }
        cursor?.close()
        return null
    }

    /**
     * Evaluated on the first capture: the app name appended under FileUtil's picture directory;
     * takePicture creates the folder if it is absent.
     */
    private val saveDir: String by lazy {
        "${FileUtil.pictureDir().path}/${
            this@DMTakeCamBaseActivity.resources.getString(
                com.qq.e.R.string.app_name
            )
        }"
    }

    @SuppressLint("CheckResult")
    private fun showStorageDialogOrPick() {
        // Three outcomes: permissions granted captures at once; not granted and the
        // "isFirstStorage" flag unset shows the tip dialog; flag already set goes straight to the
        // settings dialog with type 2.
        if (RxPermissionsHelper(this@DMTakeCamBaseActivity, 2).isGranted()) {
            takePicture()
        } else if (!SpUtil.getBoolean("isFirstStorage")) {
            if (storageDialog == null) {
                storageDialog = PermissionTipDialog(this@DMTakeCamBaseActivity, 1)
            }
            // The dialog is created once and reused, so the listener is replaced on every call and
            // always captures from the current tap.
            storageDialog!!.setListener(object : PermissionTipDialog.ConfirmCallback {
                override fun onConfirm() {
                    // The combined Permission is granted only when every requested permission is;
                    // after any denial the flag is saved so later taps skip the tip dialog. A
                    // denial that may still be re-asked picks type 1 (ask again on cancel), and
                    // otherwise type 2 (open app settings).
                    RxPermissions(this@DMTakeCamBaseActivity).requestEachCombined(*permissions)
                        .subscribe { permission: Permission ->
                            if (permission.granted) {
                                this@DMTakeCamBaseActivity.takePicture()
                            } else {
                                if (permission.shouldShowRequestPermissionRationale) {
                                    SpUtil.put("isFirstStorage", true)
                                    this@DMTakeCamBaseActivity.showSettingDialog(1)
                                } else {
                                    SpUtil.put("isFirstStorage", true)
                                    this@DMTakeCamBaseActivity.showSettingDialog(2)
                                }
                            }
                        }
                }
            })
            storageDialog!!.show()
        } else {
            showSettingDialog(2)
        }
    }

    private fun takePicture() {
        /**
         * 配置ImageCapture
         */
        // Until startCamera has bound the use cases there is nothing to capture with, and the tap
        // does nothing.
        val imageCapture = imageCapture ?: return
        // The stored "camera_mirror" setting is negated into isReversedHorizontal, with a default
        // of true for the back camera and false for the front one.
        val metadata = ImageCapture.Metadata().apply {
            if (cameraSelector == CameraSelector.DEFAULT_BACK_CAMERA) {
                isReversedHorizontal = !KvStore.getInstance().getBoolean("camera_mirror", true)
            } else {
                isReversedHorizontal = !KvStore.getInstance().getBoolean("camera_mirror", false)
            }
        }
        //保存路径
        if (!File(saveDir).exists()) {
            File(saveDir).mkdirs()
        }
        //文件名
        val file = File(saveDir, "${System.currentTimeMillis()}.jpg")
        // The file name is the current time in milliseconds, so two captures within the same
        // millisecond would share one file.
        val outputOptions =
            ImageCapture.OutputFileOptions.Builder(file)
                .setMetadata(metadata)
                .build()

        /**
         * 拍照
         */
        imageCapture.takePicture(outputOptions,
            cameraExecutor,
            object : ImageCapture.OnImageSavedCallback {
                // Failure is only logged; the preview stays visible, so the user can tap the
                // shutter again.
                override fun onError(exception: ImageCaptureException) {
                    Log.e("ComicCameraActivity", "Photo capture failed: ${exception.message}")
                    exception.printStackTrace()
                }

                // Runs on cameraExecutor, not the main thread, so every view change and
                // onPhotoReady are posted through runOnUiThread.
                override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
                    if (outputFileResults.savedUri == null) {
                        this@DMTakeCamBaseActivity.photoUri = Uri.fromFile(file)
                    } else {
                        this@DMTakeCamBaseActivity.photoUri = outputFileResults.savedUri
                    }
                    runOnUiThread {
                        findViewById<PreviewView>(R.id.previewView).visibility = View.GONE
                        findViewById<RelativeLayout>(R.id.rl_take_picture).visibility = View.GONE
                        findViewById<ImageView>(R.id.iv_take_image_show).visibility = View.VISIBLE
                        findViewById<RelativeLayout>(R.id.rl_setting_take_camera).visibility =
                            View.GONE
                        Glide.with(this@DMTakeCamBaseActivity).load(this@DMTakeCamBaseActivity.photoUri)
                            .into(findViewById<ImageView>(R.id.iv_take_image_show))
                        // onPhotoReady therefore decodes, mirrors and re-encodes the bitmap on the
                        // main thread.
                        this@DMTakeCamBaseActivity.onPhotoReady(this@DMTakeCamBaseActivity.photoUri)
                    }
                }
            })
    }

    override fun getLayoutId(): Int = 2131427370

    override fun initData(savedInstanceState: Bundle?) {
        EventBus.getDefault().register(this)
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            // Without read permission the gallery list stays empty and the thumbnail below is not
            // loaded.
            loadImagePaths(this)
        }
        isTake = intent.getBooleanExtra("isTake", false)
        intent.getIntExtra("type", 1)

        // Counts screen openings up to a cap: a stored 9 becomes 10, and once 10 is stored it no
        // longer changes.
        val compare =
            SpStore.getInstance().get("comera_dialog_count", 0) as Int
        if (compare < 10) {
            SpStore.getInstance().put("comera_dialog_count", compare + 1)
        }

        // Must exist before startCamera and takePicture run, since both hand it to CameraX, and
        // onDestroy shuts it down.
        cameraExecutor = Executors.newSingleThreadExecutor()
        displayManager.registerDisplayListener(displayListener, null)
        flashMode = ImageCapture.FLASH_MODE_OFF

        // Posting waits until the preview is attached, when its display is available for the id
        // and rotation that startCamera reads.
        findViewById<PreviewView>(R.id.previewView).post {
            findViewById<PreviewView>(R.id.previewView).display.displayId
            displayId = findViewById<PreviewView>(R.id.previewView).display.displayId
            startCamera()
        }
        if (imagePaths.size > 0) {
            val uri = imagePaths[0]
            // The corner radius is 10 dp converted through dpToPx, and every corner flag is passed
            // as false.
            val roundedTransform = RoundedTransform(this, dpToPx(this, 10))
            roundedTransform.setCorners(false, false, false, false)
            Glide.with(this@DMTakeCamBaseActivity).load(uri).transform(roundedTransform)
                .into(findViewById<ImageView>(R.id.iv_gallery))
        }

        findViewById<ImageView>(R.id.iv_light).setOnClickListener {
            proceedWithCallback(this@DMTakeCamBaseActivity) {
                // Toggles only between OFF and ON; the new mode is pushed to a bound imageCapture,
                // and startCamera also reads flashMode whenever it rebuilds the use case.
                if (flashMode == ImageCapture.FLASH_MODE_OFF) {
                    flashMode = ImageCapture.FLASH_MODE_ON
                } else {
                    flashMode = ImageCapture.FLASH_MODE_OFF
                }
                imageCapture?.flashMode = flashMode
            }
        }
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            finish()
        }
        ClickUtil.singleClick(findViewById<ImageView>(R.id.tv_switch_camera), object : ClickUtil.OnClickCallback {
            override fun onClick() {
                proceedWithCallback(this@DMTakeCamBaseActivity) {
                    switchCamera()
                }
            }
        })
        ClickUtil.singleClick(findViewById<ImageView>(R.id.iv_take_picture), object : ClickUtil.OnClickCallback {
            override fun onClick() {
                // 检查存储权限
                showStorageDialogOrPick()
            }
        })
    }

    @SuppressLint("UnsafeOptInUsageError")
    private fun startCamera() {
        // The provider future completes asynchronously; its listener runs on the main executor, so
        // touching views and binding inside it is on the UI thread.
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)
        cameraProviderFuture.addListener({
            try {
                cameraProvider = cameraProviderFuture.get()
            } catch (e: InterruptedException) {
                Toast.makeText(this, "Error starting camera", Toast.LENGTH_SHORT).show()
                return@addListener
            } catch (e: ExecutionException) {
                Toast.makeText(this, "Error starting camera", Toast.LENGTH_SHORT).show()
                return@addListener
            }
            val metrics = DisplayMetrics()
            findViewById<PreviewView>(R.id.previewView).display.getRealMetrics(metrics)
            computeAspectIndex(metrics.widthPixels, metrics.heightPixels)
            val rotation = findViewById<PreviewView>(R.id.previewView).display.rotation
            val cameraProvider = cameraProvider ?: throw IllegalStateException("Camera initialization failed.")
            // All three use cases request 1080x1920 with the display's current rotation, and
            // CameraX picks the closest supported size.
            preview = Preview.Builder()
                .setTargetRotation(rotation)
                .setTargetResolution(Size(1080, 1920))
                .build()
            imageCapture = ImageCapture.Builder()
                .setCaptureMode(ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY)
                .setFlashMode(flashMode)
                .setTargetRotation(rotation)
                .setTargetResolution(Size(1080, 1920))
                .build()
            val imageAnalyzer = ImageAnalysis.Builder()
                .setTargetResolution(Size(1080, 1920))
                .setTargetRotation(rotation)
                .build()
            // The analyzer only closes each frame; ImageAnalysis delivers no further frames until
            // the current one is closed.
            imageAnalyzer.setAnalyzer(cameraExecutor) { image ->
                image.imageInfo.rotationDegrees
                image.close()
            }
            // Unbinding first lets switchCamera rebind with the other selector. A bind failure,
            // such as a missing camera, is only logged and leaves the preview without frames.
            cameraProvider.unbindAll()
            try {
                cameraProvider.bindToLifecycle(this, cameraSelector, preview, imageCapture, imageAnalyzer)
                preview?.setSurfaceProvider(findViewById<PreviewView>(R.id.previewView).surfaceProvider)
            } catch (e: Exception) {
                Log.e("ComicCameraActivity", "Failed to bind use cases", e)
            }
        }, ContextCompat.getMainExecutor(this))
    }

    override fun setListener() {}

    /**
     * Each switch rebuilds every use case, so a new imageCapture is created with the current
     * flashMode and the old one is dropped.
     */
    fun switchCamera() {
        cameraSelector =
            if (cameraSelector == CameraSelector.DEFAULT_BACK_CAMERA) CameraSelector.DEFAULT_FRONT_CAMERA
            else CameraSelector.DEFAULT_BACK_CAMERA
        // Re-bind the camera with the new selector
        startCamera()
    }

    /**
     * Type 1 reruns the permission flow when the dialog is cancelled, and any other type opens the
     * app's system settings; the dialog is reused, so the listener is replaced each time.
     */
    private fun showSettingDialog(type: Int) {
        if (settingDialog == null) {
            settingDialog = SettingDialog(this, 2)
        }
        settingDialog!!.setListener(object : SettingDialog.CancelCallback {
            override fun onCancel() {
                if (type == 1) {
                    showStorageDialogOrPick()
                } else {
                    SettingsUtil.openAppSettings(this@DMTakeCamBaseActivity)
                }
            }

        })
        settingDialog!!.show()
    }

    private fun onPhotoReady(savedUri: Uri?) {
        // FileUtil.getPath resolves the Uri into a filesystem path, which is both the file
        // rewritten below and the value returned to the caller.
        val saveCameraPath = FileUtil.getPath(this, savedUri)
        // Case choice on the upper-cased manufacturer: for the first two names at API 29 or above
        // nothing is rewritten; for the third name at API 29 or above only back-camera shots are
        // EXIF-rotated and mirrored; on every other device only front-camera shots are mirrored.
        if (!(if (Build.MANUFACTURER.uppercase(Locale.getDefault()) == "OPPO" && Build.VERSION.SDK_INT >= 29) true else Build.MANUFACTURER.uppercase(Locale.getDefault()) == "VIVO" && Build.VERSION.SDK_INT >= 29)) {
            if (Build.MANUFACTURER.uppercase(Locale.getDefault()) == "XIAOMI" && Build.VERSION.SDK_INT >= 29) {
                var bitmap = BitmapFactory.decodeFile(saveCameraPath)
                if (cameraSelector == CameraSelector.DEFAULT_BACK_CAMERA) {
                    val rotation = ExifHelper.rotationOf(saveCameraPath)
                    if (rotation != 0) bitmap = ExifHelper.rotate(bitmap, rotation)
                    val matrix = Matrix()
                    // Scaling x by -1 flips the image horizontally; createBitmap with this matrix
                    // returns a new bitmap with the same width and height.
                    matrix.postScale(-1f, 1f)
                    val newBitmap = Bitmap.createBitmap(
                        bitmap,
                        0,
                        0,
                        bitmap.width,
                        bitmap.height,
                        matrix,
                        true
                    )
                    if (!File(saveCameraPath).exists()) {
                        File(saveCameraPath).parentFile?.mkdirs()
                    }
                    // The mirrored bitmap overwrites the captured file at the same path, so the
                    // original pixels are replaced, as a JPEG at quality 90 like the capture. A
                    // failed write closes the screen without a result.
                    val cropImg = File(saveCameraPath)
                    try {
                        FileOutputStream(cropImg).use { fos ->
                            if (!newBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos)) throw IOException("Mirrored photo not encoded")
                            fos.flush()
                        }
                    } catch (e: Exception) {
                        Log.e("ComicCameraActivity", "Mirrored photo not written", e)
                        finish()
                        return
                    }
                }
            } else if (cameraSelector == CameraSelector.DEFAULT_FRONT_CAMERA) {
                // Same mirror-and-overwrite as the branch above, applied to front-camera shots
                // without EXIF rotation.
                var bitmap = BitmapFactory.decodeFile(saveCameraPath)
                val matrix = Matrix()
                matrix.postScale(-1f, 1f)
                val newBitmap = Bitmap.createBitmap(
                    bitmap,
                    0,
                    0,
                    bitmap.width,
                    bitmap.height,
                    matrix,
                    true
                )
                if (!File(saveCameraPath).exists()) {
                    File(saveCameraPath).parentFile?.mkdirs()
                }
                val cropImg = File(saveCameraPath)
                try {
                    FileOutputStream(cropImg).use { fos ->
                        if (!newBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos)) throw IOException("Mirrored photo not encoded")
                        fos.flush()
                    }
                } catch (e: Exception) {
                    Log.e("ComicCameraActivity", "Mirrored photo not written", e)
                    finish()
                    return
                }
            }
        }
        // MediaStore registration is skipped for two of the manufacturer names at API 29 or above,
        // and insert errors are ignored; the scan broadcast and the result follow either way.
        if (isTake) {
            if (!(if (Build.MANUFACTURER.uppercase(Locale.getDefault()) == "OPPO" && Build.VERSION.SDK_INT >= 29) true else Build.MANUFACTURER.uppercase(Locale.getDefault()) == "XIAOMI" && Build.VERSION.SDK_INT >= 29)) {
                val values = ContentValues()
                values.put(MediaStore.Images.Media.DATA, saveCameraPath)
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
                try {
                    this@DMTakeCamBaseActivity.contentResolver.insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        values
                    )
                } catch (e: java.lang.Exception) {
                }
            }
            sendBroadcast(
                Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.parse("file://$saveCameraPath")
                )
            )
            // Both branches return the same result: the "imageUri" extra holds the file path
            // string, not a Uri.
            setResult(
                RESULT_OK,
                Intent().putExtra("imageUri", saveCameraPath)
            )
        } else {
            setResult(
                RESULT_OK,
                Intent().putExtra("imageUri", saveCameraPath)
            )
        }
        // Finishing here closes the screen after each successful save, so at most one photo is
        // taken per launch.
        this@DMTakeCamBaseActivity.finish()

    }

    /**
     * Converts a dp to it's representation in px.
     *
     * @param context Context required to get the display metrics.
     * @param dp      the dimension value to be converted
     * @return dimension value expressed in pixels
     */
    fun dpToPx(context: Context, dp: Int): Float {
        // Example: at density 3.0, 10 dp gives 30 + 0.5 = 30.5; the half is added for rounding but
        // the Float is returned without truncation.
        return dp * context.resources.displayMetrics.density + 0.5f
    }
}
