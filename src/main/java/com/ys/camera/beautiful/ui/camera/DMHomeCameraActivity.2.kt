package com.ys.camera.beautiful.ui.camera

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.hardware.display.DisplayManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Toast
import androidx.camera.core.AspectRatio
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import app.ui.common.view.dialog.PermissionTipDialog
import appkit.common.base.ui.util.showSuccessDialog
import com.ys.camera.beautiful.ui.base.BaseDMHomeCameraActivity
import java.util.concurrent.ExecutorService
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import mediakit.core.source.DataSource

open class DMHomeCameraActivity : BaseDMHomeCameraActivity() {

    var cameraProvider: ProcessCameraProvider? = null
    var mode = 0
    var imageUri: Uri? = null
    var menuDialog: PermissionTipDialog? = null
    var pendingJob: Job? = null
    var captureView: View? = null
    lateinit var cameraExecutor: ExecutorService
    val handler = Handler(Looper.getMainLooper())
    var dataSource = DataSource()
    val displayListener = object : DisplayManager.DisplayListener {
        override fun onDisplayAdded(displayId: Int) = Unit
        override fun onDisplayRemoved(displayId: Int) = Unit
        override fun onDisplayChanged(displayId: Int) = Unit
    }
    var isCapturing = false
    var lastActionTime = 0L

    /**
     * Modes 1 and 3 return to the home camera view, mode 2 closes the menu, and any other mode
     * goes to the exit check.
     */
    override fun onBackPressed() {
        when (mode) {
            1 -> {
                initHomeCameraView()
                applyStepLayout()
                mode = 0
            }

            3 -> {
                initHomeCameraView()
                applyStepLayout()
                mode = 0
            }

            2 -> {
                dataSource.release()
                pendingJob?.cancel()
                // The menu is hidden first, and the capture overlay appears 500 ms later on the
                // main thread.
                CoroutineScope(Dispatchers.Main).launch {
                    hideMenu(this@DMHomeCameraActivity)
                    delay(500)
                    showCaptureOverlay(this@DMHomeCameraActivity)
                }
                mode = 0
            }

            else -> {
                // Exit takes two presses within 2000 ms. A press at 0 ms shows the toast, one at
                // 1500 ms finishes, and one at 2500 ms shows the toast again.
                val currentTime = System.currentTimeMillis()
                if (currentTime - lastActionTime > 2000) {
                    Toast.makeText(this, "请再按一次退出程序", Toast.LENGTH_SHORT).show()
                    lastActionTime = currentTime
                } else {
                    finish()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        closeSplashActivity(intent)
    }

    override fun onDestroy() {
        super.onDestroy()
        cameraExecutor.shutdown()
        displayManager.unregisterDisplayListener(displayListener)
        dataSource.release()
        handler.removeCallbacksAndMessages(null) // 清除所有消息和回调
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        closeSplashActivity(intent)
    }

    override fun onPause() {

        super.onPause()
        // This marks that the camera was unbound here, so onResume rebinds only after a pause. It
        // never rebinds on the first resume.
        isCapturing = true
        cameraProvider?.unbindAll()
    }

    override fun onResume() {

        super.onResume()
        // Binding is skipped while camera permission is not granted.
        if (isCapturing && ContextCompat.checkSelfPermission(
                this, Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            bindCameraUseCases()
        }
    }

    fun saveViewSnapshot(uri: Uri, source: View?) {
        try {
            // A null or zero-sized view makes createBitmap throw. The outer catch then returns
            // without saving or showing the dialog.
            val bitmap = Bitmap.createBitmap(
                source?.width ?: 0, source?.height ?: 0, Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(bitmap)
            source?.draw(canvas)

            bitmap?.let {
                try {
                    val pm = packageManager
                    val appName = pm.getApplicationLabel(
                        pm.getApplicationInfo(
                            packageName,
                            0
                        )
                    ) as String
                    // Below Android Q the bitmap goes through saveBitmap, and from Q on it goes to
                    // the gallery helper.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        saveBitmap(appName, it)
                    } else {
                        saveBitmapToGallery(this, appName, it)
                    }
                    // 对象释放
                    if (!bitmap.isRecycled) {
                        bitmap.recycle()
                    }
                    // 通知gc回收
                    System.gc()
                } catch (e: PackageManager.NameNotFoundException) {
                    e.printStackTrace()
                }
            }

            showSuccessDialog("已保存到相册")
            initHomeCameraView()
            applyStepLayout()
            return

        } catch (e: Exception) {
            return
        }

    }


    fun getAspectRatioMode(width: Int, height: Int): Int {
        // The long side is divided by the short side, so orientation does not matter. 1920x1080
        // gives 1.78 and picks 16:9, while 640x480 gives 1.33 and picks 4:3.
        val previewRatio = max(width, height).toDouble() / min(width, height)
        val ratio4_3 = 4.0 / 3.0
        val ratio16_9 = 16.0 / 9.0
        // A tie, or a zero side that makes the ratio infinite, picks 4:3.
        return if (abs(previewRatio - ratio4_3) <= abs(previewRatio - ratio16_9)) {
            AspectRatio.RATIO_4_3
        } else {
            AspectRatio.RATIO_16_9
        }
    }

}
