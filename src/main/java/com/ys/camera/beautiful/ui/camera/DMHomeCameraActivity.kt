package com.ys.camera.beautiful.ui.camera

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.display.DisplayManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.util.DisplayMetrics
import android.util.Log
import android.util.Size
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.google.common.util.concurrent.ListenableFuture
import com.ys.camera.beautiful.R
import com.ys.camera.beautiful.ui.base.BaseDMHomeCameraActivity
import java.util.LinkedHashMap
import java.util.concurrent.ExecutionException
import java.util.concurrent.ExecutorService
import lib.common.core.base.util.MMDataSource
import lib.common.core.base.util.ToastUtils
import lib.common.core.base.widget.CameraDialog
import lib.common.core.base.widget.CameraPanel
import lib.common.core.base.widget.CameraPopup
import lib.common.core.base.widget.ImageSaver
import task.capture.CaptureTask
import timer.countdown.core.CaptureCountDownTimer

class DMHomeCameraActivity : BaseDMHomeCameraActivity() {

    private var shotCount = 0
    private var cameraPanel: CameraPanel? = null

    private var cameraProvider: ProcessCameraProvider? = null
    private var cameraMode2 = 0
    private var photoUri: Uri? = null
    private var isCapturing = false
    private var cameraDialog: CameraDialog? = null

    private var imageCapture: ImageCapture? = null
    private var lastClickTime = 0L
    private var imageSaver: ImageSaver? = null

    private var preview: Preview? = null
    private var continuousImageSaver: ImageSaver? = null
    private var captureTask: CaptureTask? = null
    private var cameraPopup: CameraPopup? = null
    private var selectedView: View? = null
    private var frameLayoutParams: FrameLayout.LayoutParams? = null
    private var photoIndex = 0
    private var isReady = false

    private var cameraSelector = CameraSelector.DEFAULT_FRONT_CAMERA
    private var proportionMode = 1
    private var cameraMode = 1
    /**
     * 5000 ms in total with 1000 ms ticks, so the count runs in five one-second steps.
     */
    private var countdownTimer = CaptureCountDownTimer(5000L, 1000L)
    /**
     * 1440 / 1080 = 1.333, which is a 3:4 portrait size matching ratio4To3Value.
     */
    private var targetResolution = Size(1080, 1440)
    /**
     * 4 / 3 = 1.3333.
     */
    private var ratio4To3Value = 1.3333333333
    /**
     * 16 / 9 = 1.7777.
     */
    private var ratio16To9Value = 1.7777777777

    private val displayManager by lazy { getSystemService(Context.DISPLAY_SERVICE) as DisplayManager }
    private val outputDirectory by lazy { MMDataSource.getPath().path + "/" + resources.getString(com.qq.e.R.string.app_name) }

    private lateinit var cameraExecutor: ExecutorService

    private var displayId: Int = -1

    private val handler = Handler()

    private val displayListener = object : DisplayManager.DisplayListener {
        override fun onDisplayAdded(displayId: Int) = Unit
        override fun onDisplayRemoved(displayId: Int) = Unit
        // Only rotation changes on the display the preview sits on are applied. Capture rotation
        // then follows the device, so saved photos stay upright without rebinding the use cases.
        override fun onDisplayChanged(displayId: Int) = (findCachedView(R.id.home_camera_previewView) as PreviewView?)?.let { view ->
            if (displayId == this@DMHomeCameraActivity.displayId) {
                Log.d("ComicCameraActivity", "Rotation changed: ${view.display.rotation}")
                imageCapture?.targetRotation = view.display.rotation
            }
        } ?: Unit
    }

    private val cameraPermissions = arrayOf(
        Manifest.permission.CAMERA
    )

    private val storagePermissions = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )

    private var viewCache: MutableMap<Int, View> = LinkedHashMap()

    // 预览视图就绪后记录其显示ID，已有相机权限时启动相机
    private fun onPreviewViewReady() {
        // displayId is recorded before setUpCamera so displayListener can match later change
        // events against this display.
        displayId = (findCachedView(R.id.home_camera_previewView) as PreviewView).display.displayId
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            setUpCamera()
        }
    }

    // 跳转到“所有文件访问权限”设置页
    private fun onManageStorageConfirmed(requestCode: Int, dialog: DialogInterface, which: Int) {
        // The result comes back to onActivityResult under the same requestCode, where storage
        // access is checked again.
        startActivityForResult(Intent("android.settings.MANAGE_ALL_FILES_ACCESS_PERMISSION"), requestCode)
    }

    // 相机提供者就绪后创建并绑定预览、拍照和分析用例
    private fun onCameraProviderReady(cameraProviderFuture: ListenableFuture<ProcessCameraProvider>) {
        // If the provider future is interrupted or fails, this returns quietly with cameraProvider
        // still null, and no use case is bound.
        try {
            cameraProvider = cameraProviderFuture.get()
        } catch (e: InterruptedException) {
            return
        } catch (e: ExecutionException) {
            return
        }
        val metrics = DisplayMetrics()
        (findCachedView(R.id.home_camera_previewView) as PreviewView).display.getRealMetrics(metrics)
        // getRealMetrics gives the full physical display size, system bars included. It runs
        // before the builders below read targetResolution.
        getAspectRatioMode(metrics.widthPixels, metrics.heightPixels)
        val rotation = (findCachedView(R.id.home_camera_previewView) as PreviewView).display.rotation
        // Takes a non-null local copy of the field for the binding steps that follow.
        val cameraProvider = cameraProvider ?: throw IllegalStateException("Camera initialization failed.")
        preview = Preview.Builder()
            .setTargetRotation(rotation)
            .setTargetResolution(targetResolution)
            .build()
        imageCapture = ImageCapture.Builder()
            .setCaptureMode(ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY)
            .setFlashMode(ImageCapture.FLASH_MODE_OFF)
            .setTargetRotation(rotation)
            .setTargetResolution(targetResolution)
            .build()
        val imageAnalysis = ImageAnalysis.Builder()
            .setTargetResolution(targetResolution)
            .setTargetRotation(rotation)
            .build()
        imageAnalysis.setAnalyzer(cameraExecutor) { image: ImageProxy ->
            image.imageInfo.rotationDegrees
        }
        // Clears any earlier binding, so a repeat call with a different cameraSelector replaces
        // the use cases instead of adding to them.
        cameraProvider.unbindAll()
        try {
            // Opening and closing the camera now follow this activity's lifecycle. A rejected
            // combination is only logged, and the preview stays blank.
            cameraProvider.bindToLifecycle(this, cameraSelector, preview, imageCapture, imageAnalysis)
            // The surface provider is attached after binding, and only if binding did not throw.
            preview?.setSurfaceProvider((findCachedView(R.id.home_camera_previewView) as PreviewView).surfaceProvider)
        } catch (exc: Exception) {
            Log.e("ComicCameraActivity", "Failed to bind use cases", exc)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1001) {////文件管理权限请求返回
            // isExternalStorageManager exists from API 30 onward. On older releases the check is
            // skipped and the flow continues.
            if (Build.VERSION.SDK_INT >= 30) {
                if (!Environment.isExternalStorageManager()) {
                    ToastUtils.showToast("无法使用文件权限")
                    return
                }
            }
            // cameraMode 1 takes a single photo at once. Any other mode hides the shooting
            // controls, shows only cancel, and starts the countdown.
            if (cameraMode == 1) {
                takePhoto()
            } else {
                cameraMode2 = 2
                (findCachedView(R.id.home_camera_image_mine) as ImageView).setVisibility(View.GONE)
                (findCachedView(R.id.home_camera_image_proportion) as ImageView).setVisibility(View.GONE)
                (findCachedView(R.id.home_camera_image_switch) as ImageView).setVisibility(View.GONE)
                (findCachedView(R.id.home_camera_left_all) as LinearLayout).setVisibility(View.GONE)
                (findCachedView(R.id.home_camera_preview_all) as ConstraintLayout).setVisibility(View.GONE)
                (findCachedView(R.id.home_camera_image_take_picture) as ImageView).setVisibility(View.GONE)
                (findCachedView(R.id.home_camera_complete_all) as RelativeLayout).setVisibility(View.GONE)
                (findCachedView(R.id.home_camera_tip_continuous) as LinearLayout).setVisibility(View.GONE)
                (findCachedView(R.id.home_camera_image_cancel) as ImageView).setVisibility(View.VISIBLE)

                countdownTimer.onCaptureReady()
            }
        }

    }
}
