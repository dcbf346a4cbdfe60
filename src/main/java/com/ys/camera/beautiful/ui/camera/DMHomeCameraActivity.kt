/*
 * Runs the home camera screen. It binds a CameraX preview, still capture and analysis to the
 * activity, and it takes single, countdown-driven or series photos. It places shots into jigsaw
 * grid cells, saves composed views to the gallery, and puts actions behind runtime permissions and
 * an unlock or ad step. initView sizes the preview, creates the executor and posts
 * onPreviewViewReady, which leads to bindCameraUseCases and then onCameraProviderReady; onPause
 * unbinds and onResume binds again. A shutter tap ends in takePhoto, whose saved-file callback
 * moves to the main thread and calls showCapturedPhoto, which reads jigsawModel and currentStep to
 * fill a cell and move the preview to the next one. The mode field records which screen state is
 * showing so back press and the return button know what to undo, and applyFrameLayout must have
 * inflated cameraOverlay for the current jigsawModel before shots, uploads or applyStepLayout
 * touch its cells.
 */
package com.ys.camera.beautiful.ui.camera

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.ContentValues
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.hardware.display.DisplayManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.util.DisplayMetrics
import android.util.Log
import android.util.Size
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.RequiresApi
import androidx.camera.core.AspectRatio
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import app.camera.core.common.util.ClickAnimator
import app.di.module.viewmodel.proceedWithCallback
import app.ui.common.view.dialog.PermissionTipDialog
import appkit.common.base.ui.util.showSuccessDialog
import com.blankj.utilcode.util.BarUtils
import com.bumptech.glide.Glide
import com.google.common.util.concurrent.ListenableFuture
import com.lorretec.core.CoreManager
import com.lorretec.support.utils.LuckBuilder
import com.lorretec.utilcode.CoreAppActivityUtil
import com.support.common.base.dialog.PalacePalette
import com.support.common.base.util.MediaPathUtil
import com.tbruyelle.rxpermissions2.RxPermissions
import com.umeng.analytics.MobclickAgent
import com.ys.camera.beautiful.R
import com.ys.camera.beautiful.ui.base.BaseDMHomeCameraActivity
import com.ys.camera.beautiful.ui.huoshan.page.DMFunctionalDisplayActivity
import com.ys.camera.beautiful.ui.splash.SplashActivityZs
import common.core.app.support.util.MediaScanUtils
import common.lib.core.core.util.PrefsHelper
import ext.core.core.setViewVisibility
import image.view.helper.BackgroundImageHelper
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.LinkedHashMap
import java.util.concurrent.ExecutionException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import lib.common.core.base.util.DcimDirectory
import lib.common.core.base.util.ToastUtils
import library.common.util.storage.sp.SpHelper
import pelnovia.app.ui.popup.dialog.PermissionTipDialog as PermissionDeniedPopup
import pelnovia.app.ui.popup.dialog.UnlockHomeDialog
import timer.countdown.core.CaptureCountDownTimer
import widget.countdown.timer.CountdownListener

/**
 * 首页相机页面：相机预览、各个按钮的点击处理。
 */
class DMHomeCameraActivity : BaseDMHomeCameraActivity() {

    /**
     * Holds the provider from the last completed ProcessCameraProvider future. It stays null until
     * onCameraProviderReady succeeds, so the unbindAll in onPause does nothing before the first
     * bind.
     */
    private var cameraProvider: ProcessCameraProvider? = null

    /**
     * Rebuilt on every bind in onCameraProviderReady. Both takePhoto overloads throw
     * IllegalStateException while it is still null, and displayListener keeps its targetRotation
     * in step with the display.
     */
    private var imageCapture: ImageCapture? = null

    /**
     * Rebuilt on every bind; its surface provider is attached only after bindToLifecycle returns,
     * inside the same try block.
     */
    private var preview: Preview? = null

    /**
     * Starts on the front lens. switchCamera flips between the two default selectors and rebinds,
     * and both takePhoto overloads compare against DEFAULT_BACK_CAMERA to pick the mirror default.
     */
    private var cameraSelector = CameraSelector.DEFAULT_FRONT_CAMERA
    // The continuous count: 1, 5 or 10 photos per shutter press
    var continuousCount = 1
    /**
     * Runs 5000 ms in 1000 ms ticks. Its listener is assigned in setupCountdownListener. It is
     * started from the shutter button or onActivityResult, and it is stopped by cancel, by back
     * press in mode 2 and by onDestroy.
     */
    var countdownTimer = CaptureCountDownTimer(5000L, 1000L)
    /**
     * One requested resolution serves preview, capture and analysis, so all three are built with
     * the same 1080 by 1440 target in onCameraProviderReady.
     */
    private var targetResolution = Size(1080, 1440)
    /**
     * Multiplier for the preview height in initView: previewSize height is this value times the
     * screen width, truncated to an Int.
     */
    var ratio4To3Value = 1.3333333333
    var ratio16To9Value = 1.7777777777

    /**
     * Lazy, so the system service is fetched on first use, which is the listener registration in
     * initView; onDestroy unregisters through the same instance.
     */
    private val displayManager by lazy { getSystemService(Context.DISPLAY_SERVICE) as DisplayManager }
    private val outputDirectory by lazy { DcimDirectory.getPath().path + "/" + resources.getString(com.qq.e.R.string.app_name) }

    /**
     * Single worker thread created in initView. It runs the analyzer and both takePicture
     * callbacks, so those callbacks are off the main thread and must hand UI work to
     * runOnUiThread. It is shut down in onDestroy, and as a lateinit it must be set before any
     * bind or capture.
     */
    private lateinit var cameraExecutor: ExecutorService

    /**
     * Id of the display the preview sits on, recorded in onPreviewViewReady; -1 matches no real
     * display, so rotation events are ignored until then.
     */
    private var displayId: Int = -1


    /**
     * Reacts only to changes of the preview's own display, by pushing the new rotation to
     * imageCapture so photos taken after a rotation are tagged for it. Preview and analysis keep
     * the rotation they were built with until the next bind.
     */
    private val displayListener = object : DisplayManager.DisplayListener {
        override fun onDisplayAdded(displayId: Int) = Unit
        override fun onDisplayRemoved(displayId: Int) = Unit
        // Yields Unit when the preview view cannot be found, because the lookup returns null and
        // the let block is skipped.
        override fun onDisplayChanged(displayId: Int) = (findCachedViewById(R.id.home_camera_previewView) as PreviewView?)?.let { view ->
            if (displayId == this@DMHomeCameraActivity.displayId) {
                Log.d("ComicCameraActivity", "Rotation changed: ${view.display.rotation}")
                imageCapture?.targetRotation = view.display.rotation
            }
        } ?: Unit
    }

    /**
     * Spread into requestEachCombined, which reports one combined result for all listed
     * permissions.
     */
    private val cameraPermissions = arrayOf(
        Manifest.permission.CAMERA
    )

    /**
     * Asked for together in requestStoragePermission; below Android 11 both must be granted before
     * the continuous and upload buttons go ahead.
     */
    private val storagePermissions = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )

    /**
     * Insertion-ordered cache behind findCachedViewById. Entries are only added, never removed, so
     * each id keeps mapping to the first non-null view found for it.
     */
    private var viewCache: MutableMap<Int, View> = LinkedHashMap()

    // 0 home, 1 single-shot result, 2 countdown or series running, 3 grid result (read by back press)
    var mode = 0

    /**
     * Storage permission tip, created on first need in requestStoragePermission and reused; its
     * listener is replaced on every request.
     */
    var menuDialog: PermissionTipDialog? = null

    /**
     * Job launched when the countdown finishes. The cancel button and back press in mode 2 cancel
     * it so a stopped countdown does not go on to capture, and each new finish overwrites the
     * reference.
     */
    var pendingJob: Job? = null

    /**
     * Bound to the main looper; onDestroy removes all of its callbacks and messages by passing a
     * null token.
     */
    val handler = Handler(Looper.getMainLooper())

    // Set in onPause: the camera was unbound and onResume binds it again
    var isCapturing = false

    /**
     * Time of the last back press that showed the exit toast; starting at 0 makes the first press
     * always toast.
     */
    var lastActionTime = 0L

    /**
     * Frame template index 0 to 6: 0 is a single picture, and 1 to 6 pick an overlay in
     * applyFrameLayout and drive showCapturedPhoto, applyStepLayout and the upload branches. It is
     * set by the palette selection and reset to 0 by the jigsaw return button.
     */
    var jigsawModel = 0

    /**
     * Replaced by a new dialog on each handleHomeFunc call that reaches the unlock branch.
     */
    var unlockDialog: UnlockHomeDialog? = null

    /**
     * Root of the inflated grid layout for the current jigsawModel. Template 0 empties the frame
     * without clearing this reference, so it can still point at a detached overlay.
     */
    var cameraOverlay: View? = null

    /**
     * The PreviewView's own FrameLayout.LayoutParams, captured in initView. showCapturedPhoto and
     * applyStepLayout edit this shared object to size and move the preview, and some branches
     * assign it back to the view.
     */
    var cameraLayoutParams: FrameLayout.LayoutParams? = null

    /**
     * Width and height of the whole framed area. Because it is lateinit, applyFrameLayout,
     * showCapturedPhoto and applyStepLayout throw if they run before initView assigns it.
     */
    private lateinit var previewSize: Size

    fun getPreviewSize(): Size = previewSize

    fun setPreviewSize(size: Size) {
        previewSize = size
    }

    /**
     * Camera permission tip, built once in requestCameraPermission and reused; each call sets a
     * fresh listener carrying the new position and withAd values.
     */
    private var permissionDialog: PermissionTipDialog? = null

    /**
     * Shared by the camera and storage denial popups and by showProgressDialog2; each call
     * replaces the previous popup reference.
     */
    private var deniedPopup: PermissionDeniedPopup? = null

    /**
     * Uri of the most recent saved photo. Both capture paths set it, and showCapturedPhoto,
     * showSeriesPhoto and the upload button read it.
     */
    private var photoUri: Uri? = null

    /**
     * Null until setupPalacePalette runs; the palaces button does nothing while it is null.
     */
    private var palacePalette: PalacePalette? = null

    // The home function last tapped (1, 20, 4, 8, 9 or 3)
    var homeFuncId: Int = 0

    // Jigsaw (grid) mode on
    var isJigsawMode = false

    // The grid cell the next photo fills
    var currentStep = 0

    /**
     * Public DCIM root where series photos from takePhoto(position) are written, outside any app
     * subfolder.
     */
    val photoDirectory: String by lazy {
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).absolutePath
    }

    // 预览视图就绪后记录其显示ID，已有相机权限时启动相机
    private fun onPreviewViewReady() {
        // displayId is recorded before bindCameraUseCases so displayListener can match later change
        // events against this display.
        displayId = (findCachedViewById(R.id.home_camera_previewView) as PreviewView).display.displayId
        // Binding waits for the camera permission; without it the preview stays empty until the
        // grant path in requestCameraPermission calls bindCameraUseCases.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            bindCameraUseCases()
        }
    }

    // 跳转到“所有文件访问权限”设置页
    private fun onManageStorageConfirmed(requestCode: Int, dialog: DialogInterface, which: Int) {
        // Forwards requestCode (1001 unless a caller passes another) so onActivityResult can
        // recognise the return from the settings screen; the dialog and button index are not used.
        startActivityForResult(Intent("android.settings.MANAGE_ALL_FILES_ACCESS_PERMISSION"), requestCode)
    }

    // 相机提供者就绪后创建并绑定预览、拍照和分析用例
    private fun onCameraProviderReady(cameraProviderFuture: ListenableFuture<ProcessCameraProvider>) {
        // The listener runs only once the future has completed, so get returns at once. A failed
        // or interrupted future just returns, leaving any earlier provider and use cases as they
        // were.
        try {
            cameraProvider = cameraProviderFuture.get()
        } catch (e: InterruptedException) {
            return
        } catch (e: ExecutionException) {
            return
        }
        // Real metrics include system decorations and are measured on the display the preview is
        // attached to.
        val metrics = DisplayMetrics()
        (findCachedViewById(R.id.home_camera_previewView) as PreviewView).display.getRealMetrics(metrics)
        getAspectRatioMode(metrics.widthPixels, metrics.heightPixels)
        // One rotation snapshot is shared by all three use cases so they start aligned; later
        // rotation changes reach only imageCapture, through displayListener.
        val rotation = (findCachedViewById(R.id.home_camera_previewView) as PreviewView).display.rotation
        // The local copy is non-null from here on; the throw fires only if the field is still null
        // after get returned.
        val cameraProvider = cameraProvider ?: throw IllegalStateException("Camera initialization failed.")
        preview = Preview.Builder()
            .setTargetRotation(rotation)
            .setTargetResolution(targetResolution)
            .build()
        // Maximize-quality mode favours image quality over shutter latency, and flash is off for
        // every capture.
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
        // Clears earlier bindings first, so a rebind after switchCamera or onResume replaces the
        // old use cases instead of adding to them.
        cameraProvider.unbindAll()
        try {
            // Ties all three use cases to this activity's lifecycle in one call, which is where
            // the selected camera is opened.
            cameraProvider.bindToLifecycle(this, cameraSelector, preview, imageCapture, imageAnalysis)
            preview?.setSurfaceProvider((findCachedViewById(R.id.home_camera_previewView) as PreviewView).surfaceProvider)
        } catch (exc: Exception) {
            // A bind failure is only logged; the fields still hold the newly built use cases.
            Log.e("ComicCameraActivity", "Failed to bind use cases", exc)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 1001 is the default code of requestAllFilesAccess, which both the shutter and the upload
        // buttons use, so a return from the settings screen for either one lands in the shooting
        // path below.
        if (requestCode == 1001) {////文件管理权限请求返回
            // On Android 11 and above, still lacking all-files access stops here with a toast;
            // below 11 the shot goes ahead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (!Environment.isExternalStorageManager()) {
                    ToastUtils.showToast("无法使用文件权限")
                    return
                }
            }
            // continuousCount 1 takes a single photo at once. Any other mode hides the shooting
            // controls, shows only cancel, and starts the countdown.
            if (continuousCount == 1) {
                takePhoto()
            } else {
                // Mode 2 marks a running countdown, so back press stops the timer and restores the
                // controls instead of exiting.
                mode = 2
                findCachedViewById(R.id.home_camera_image_mine)!!.visibility = View.GONE
                findCachedViewById(R.id.home_camera_image_proportion)!!.visibility = View.GONE
                findCachedViewById(R.id.home_camera_image_switch)!!.visibility = View.GONE
                findCachedViewById(R.id.home_camera_left_all)!!.visibility = View.GONE
                findCachedViewById(R.id.home_camera_preview_all)!!.visibility = View.GONE
                findCachedViewById(R.id.home_camera_image_take_picture)!!.visibility = View.GONE
                findCachedViewById(R.id.home_camera_complete_all)!!.visibility = View.GONE
                findCachedViewById(R.id.home_camera_tip_continuous)!!.visibility = View.GONE
                findCachedViewById(R.id.home_camera_image_cancel)!!.visibility = View.VISIBLE

                // When this countdown finishes, the onFinish set in setupCountdownListener
                // launches the capture step.
                countdownTimer.start()
            }
        }

    }

    override fun onBackPressed() {
        // mode decides what back press undoes: 1 and 3 leave a result screen, 2 stops a countdown
        // or series, and anything else asks for a second press to exit.
        when (mode) {
            1 -> {
                // The controls come back after the 200 ms delay in initHomeCameraView, while
                // applyStepLayout clears the cells at once and mode returns to 0 straight away.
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
                // Stops the timer and drops any pending capture job before restoring, in the same
                // order the cancel button uses.
                countdownTimer.stop()
                pendingJob?.cancel()
                // initHomeCameraView launches its own coroutine and returns, so its 200 ms restore
                // and the 500 ms showMainControls both count from here.
                CoroutineScope(Dispatchers.Main).launch {
                    initHomeCameraView()
                    delay(500)
                    showMainControls()
                }
                // Set immediately; showMainControls sets 0 again after the delay.
                mode = 0
            }

            else -> {
                // Double press to exit: a press more than 2000 ms after the last toast shows the
                // toast again and stores the new time, while a press within 2000 ms finishes.
                // Example: toast at 10000 ms, next press at 11500 ms gives 1500, so the activity
                // finishes; a press at 12500 ms gives 2500 and only toasts.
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
        // Finishes the splash activity if it is still open when this screen is first created.
        closeSplashActivity(intent)
    }

    override fun onDestroy() {
        super.onDestroy()
        cameraExecutor.shutdown()
        displayManager.unregisterDisplayListener(displayListener)
        countdownTimer.stop()
        handler.removeCallbacksAndMessages(null) // 清除所有消息和回调
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // A re-delivered intent closes a leftover splash activity the same way onCreate does.
        closeSplashActivity(intent)
    }

    override fun onPause() {

        super.onPause()
        // Marks that the camera was released, so onResume knows to bind again. On the very first
        // resume it is still false, and binding is left to onPreviewViewReady.
        isCapturing = true
        // Releases the camera while the activity is not in front; this does nothing before the
        // provider exists.
        cameraProvider?.unbindAll()
    }

    override fun onResume() {

        super.onResume()
        // Rebinds only after a pause and only while the camera permission is still granted.
        if (isCapturing && ContextCompat.checkSelfPermission(
                this, Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            bindCameraUseCases()
        }
    }

    fun saveViewSnapshot(uri: Uri?, source: View?) {
        try {
            // Draws the view into a bitmap of its current size. A null or unmeasured view gives a
            // 0 by 0 size, createBitmap throws, and the outer catch returns without showing the
            // dialog or resetting the screen.
            val bitmap = Bitmap.createBitmap(
                source?.width ?: 0, source?.height ?: 0, Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(bitmap)
            source?.draw(canvas)

            bitmap?.let {
                try {
                    val pm = packageManager
                    // The app's label becomes the album folder name under DCIM; the cast expects
                    // the label to be a String.
                    val appName = pm.getApplicationLabel(
                        pm.getApplicationInfo(
                            packageName,
                            0
                        )
                    ) as String
                    // Below Android 10 the bitmap is written as a PNG file under public DCIM; from
                    // 10 on it is inserted as a JPEG through MediaStore with a relative DCIM path.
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

            // Reached after the save attempt unless an exception other than NameNotFoundException
            // escaped. It then resets controls and grid cells like the return button, but leaves
            // mode unchanged.
            showSuccessDialog("已保存到相册")
            initHomeCameraView()
            applyStepLayout()
            return

        } catch (e: Exception) {
            // Any other failure, including the zero-size bitmap case, is dropped without feedback.
            return
        }

    }


    /**
     * Picks the CameraX aspect ratio constant closest to long side over short side, so orientation
     * does not matter, and a tie goes to 4:3. Example: 1080 by 2400 gives 2.222, which is 0.889
     * from 4:3 and 0.444 from 16:9, so 16:9; 1080 by 1440 gives exactly 1.333, so 4:3.
     */
    fun getAspectRatioMode(width: Int, height: Int): Int {
        val previewRatio = max(width, height).toDouble() / min(width, height)
        val ratio4_3 = 4.0 / 3.0
        val ratio16_9 = 16.0 / 9.0
        return if (abs(previewRatio - ratio4_3) <= abs(previewRatio - ratio16_9)) {
            AspectRatio.RATIO_4_3
        } else {
            AspectRatio.RATIO_16_9
        }
    }

    fun handleHomeFunc(id: Int) {
        // Both core flags must be on for the unlock flow; otherwise the page opens directly
        // through showLuckAd with no ad.
        if (CoreManager.getCoreAllIsShow() && CoreManager.isCoreTagApp()){
            // A stored off time above 0 for this id, for example under home_func_off_20, skips the
            // dialog and opens the page without an ad, passing type 1.
            val homeOffTime = PrefsHelper.getLong("home_func_off_$id")
            if(homeOffTime > 0){
                showLuckAd(id, false, 1)
            }else{
                // The dialog offers a free try only while no try has been used yet
                var tryCount = PrefsHelper.getInt("tryCount")
                // The try option is offered only while the stored count is below 1. Example: count
                // 0 offers a try; onTry stores 1 through the pre-increment, so later dialogs offer
                // none.
                unlockDialog = UnlockHomeDialog(this, id, false, tryCount < 1)
                unlockDialog!!.setListener(object : UnlockHomeDialog.UnlockCallback {
                    override fun onUnlock() {
                        // Unlocking plays an ad before the page opens; the try path skips the ad.
                        showLuckAd(id, true)
                    }

                    override fun onTry() {
                        PrefsHelper.putInt("tryCount", ++tryCount)
                        showLuckAd(id, false)
                    }
                })
                unlockDialog!!.show()
            }
        }else{
            showLuckAd(id, false)
        }
    }

    // Resizes the preview and the overlay cells to match the selected frame mode
    fun applyFrameLayout() {
        // Each grid branch clears the frame, inflates its overlay with a null root and gives every
        // cell explicit LinearLayout params, since a null root drops the layout's own root params.
        // The preview is sized to the first cell. Example with a 1080 by 1439 previewSize:
        // template 1 gives 1080 by 719, 2 gives 540 by 719, 4 gives 1080 by 479 and 6 gives 540 by
        // 479.
        val imageView = findViewById<ImageView>(R.id.home_camera_image_show)
        setViewVisibility(imageView, View.VISIBLE)
        // Every mode reuses cameraLayoutParams. If it is null, the ?. writes are skipped and the
        // preview gets null layout params, so it must be set beforehand.
        when (jigsawModel) {
            // Single picture: there is no overlay, and both the preview and the result image span
            // the full previewSize.
            0 -> {
                val frameShow = this.findViewById<FrameLayout>(R.id.home_camera_frame_show)
                frameShow.removeAllViews()
                cameraLayoutParams?.width = previewSize.width
                cameraLayoutParams?.height = previewSize.height
                findViewById<PreviewView>(R.id.home_camera_previewView).layoutParams =
                    cameraLayoutParams
                val layoutParams = findViewById<ImageView>(R.id.home_camera_image_show).layoutParams
                layoutParams.width = previewSize.width
                layoutParams.height = previewSize.height
                findViewById<ImageView>(R.id.home_camera_image_show).layoutParams = layoutParams
            }

            // Two stacked cells, each full width and half height.
            1 -> {
                val frameShow = this.findViewById<FrameLayout>(R.id.home_camera_frame_show)
                frameShow.removeAllViews()
                cameraOverlay =
                    LayoutInflater.from(this).inflate(2131427892, null)
                findViewById<FrameLayout>(R.id.home_camera_frame_show)
                    .addView(cameraOverlay)

                cameraLayoutParams?.width = previewSize.width
                cameraLayoutParams?.height = previewSize.height / 2
                findViewById<PreviewView>(R.id.home_camera_previewView).layoutParams =
                    cameraLayoutParams
                cameraOverlay?.findViewById<ImageView>(R.id.two_img_top)
                    ?.layoutParams = LinearLayout.LayoutParams(previewSize.width, previewSize.height / 2)
                cameraOverlay?.findViewById<ImageView>(R.id.two_img_bottom)
                    ?.layoutParams = LinearLayout.LayoutParams(previewSize.width, previewSize.height / 2)
            }

            // Two by two grid; each cell is half width and half height.
            2 -> {
                val frameShow = this.findViewById<FrameLayout>(R.id.home_camera_frame_show)
                frameShow.removeAllViews()
                cameraOverlay =
                    LayoutInflater.from(this).inflate(2131427895, null)
                findViewById<FrameLayout>(R.id.home_camera_frame_show)
                    .addView(cameraOverlay)

                cameraLayoutParams?.width = previewSize.width / 2
                cameraLayoutParams?.height = previewSize.height / 2
                findViewById<PreviewView>(R.id.home_camera_previewView).layoutParams =
                    cameraLayoutParams
                cameraOverlay?.findViewById<ImageView>(R.id.four_img_left_top)
                    ?.layoutParams = LinearLayout.LayoutParams(previewSize.width / 2, previewSize.height / 2)
                cameraOverlay?.findViewById<ImageView>(R.id.four_img_right_top)
                    ?.layoutParams = LinearLayout.LayoutParams(previewSize.width / 2, previewSize.height / 2)
                cameraOverlay?.findViewById<ImageView>(R.id.four_img_left_bottom)
                    ?.layoutParams = LinearLayout.LayoutParams(previewSize.width / 2, previewSize.height / 2)
                cameraOverlay?.findViewById<ImageView>(R.id.four_img_right_bottom)
                    ?.layoutParams = LinearLayout.LayoutParams(previewSize.width / 2, previewSize.height / 2)
            }

            // Two cells side by side, each half width and full height.
            3 -> {
                val frameShow = this.findViewById<FrameLayout>(R.id.home_camera_frame_show)
                frameShow.removeAllViews()
                cameraOverlay =
                    LayoutInflater.from(this).inflate(2131427894, null)
                findViewById<FrameLayout>(R.id.home_camera_frame_show)
                    .addView(cameraOverlay)

                cameraLayoutParams?.width = previewSize.width / 2
                cameraLayoutParams?.height = previewSize.height
                findViewById<PreviewView>(R.id.home_camera_previewView).layoutParams =
                    cameraLayoutParams
                cameraOverlay?.findViewById<ImageView>(R.id.left_tow_right_one_img_left_top)
                    ?.layoutParams = LinearLayout.LayoutParams(previewSize.width / 2, previewSize.height)
                cameraOverlay?.findViewById<ImageView>(R.id.left_tow_right_one_right_top)
                    ?.layoutParams = LinearLayout.LayoutParams(previewSize.width / 2, previewSize.height)

            }

            // Three stacked cells, each full width and a third of the height; integer division
            // drops the remainder, so 1439 gives three 479 px rows.
            4 -> {
                val frameShow = this.findViewById<FrameLayout>(R.id.home_camera_frame_show)
                frameShow.removeAllViews()
                cameraOverlay =
                    LayoutInflater.from(this).inflate(2131427891, null)
                findViewById<FrameLayout>(R.id.home_camera_frame_show)
                    .addView(cameraOverlay)

                cameraLayoutParams?.width = previewSize.width
                cameraLayoutParams?.height = previewSize.height / 3
                findViewById<PreviewView>(R.id.home_camera_previewView).layoutParams =
                    cameraLayoutParams
                cameraOverlay?.findViewById<ImageView>(R.id.left_one_right_tow_img_bottom_top1)
                    ?.layoutParams = LinearLayout.LayoutParams(previewSize.width, previewSize.height / 3)
                cameraOverlay?.findViewById<ImageView>(R.id.left_one_right_tow_img_bottom_top2)
                    ?.layoutParams = LinearLayout.LayoutParams(previewSize.width, previewSize.height / 3)
                cameraOverlay?.findViewById<ImageView>(R.id.left_one_right_tow_img_bottom_top3)
                    ?.layoutParams = LinearLayout.LayoutParams(previewSize.width, previewSize.height / 3)

            }

            // One full-width cell over two half-width cells, all half height; the preview starts
            // at the full-width size of the first cell.
            5 -> {
                val frameShow = this.findViewById<FrameLayout>(R.id.home_camera_frame_show)
                frameShow.removeAllViews()
                cameraOverlay =
                    LayoutInflater.from(this).inflate(2131427890, null)
                findViewById<FrameLayout>(R.id.home_camera_frame_show)
                    .addView(cameraOverlay)

                cameraLayoutParams?.width = previewSize.width
                cameraLayoutParams?.height = previewSize.height / 2
                findViewById<PreviewView>(R.id.home_camera_previewView).layoutParams =
                    cameraLayoutParams
                cameraOverlay?.findViewById<ImageView>(R.id.left_tow_right_one_reverse_tow1)
                    ?.layoutParams = LinearLayout.LayoutParams(previewSize.width, previewSize.height / 2)
                cameraOverlay?.findViewById<ImageView>(R.id.left_tow_right_one_reverse_tow2)
                    ?.layoutParams = LinearLayout.LayoutParams(previewSize.width / 2, previewSize.height / 2)
                cameraOverlay?.findViewById<ImageView>(R.id.left_tow_right_one_reverse_tow3)
                    ?.layoutParams = LinearLayout.LayoutParams(previewSize.width / 2, previewSize.height / 2)
            }

            // Two columns by three rows of half-width, third-height cells.
            6 -> {
                val frameShow = this.findViewById<FrameLayout>(R.id.home_camera_frame_show)
                frameShow.removeAllViews()
                cameraOverlay =
                    LayoutInflater.from(this).inflate(2131427893, null)
                findViewById<FrameLayout>(R.id.home_camera_frame_show)
                    .addView(cameraOverlay)

                cameraLayoutParams?.width = previewSize.width / 2
                cameraLayoutParams?.height = previewSize.height / 3
                findViewById<PreviewView>(R.id.home_camera_previewView).layoutParams =
                    cameraLayoutParams
                cameraOverlay?.findViewById<ImageView>(R.id.six_left_top1)
                    ?.layoutParams = LinearLayout.LayoutParams(previewSize.width / 2, previewSize.height / 3)
                cameraOverlay?.findViewById<ImageView>(R.id.six_left_top2)
                    ?.layoutParams = LinearLayout.LayoutParams(previewSize.width / 2, previewSize.height / 3)
                cameraOverlay?.findViewById<ImageView>(R.id.six_left_top3)
                    ?.layoutParams = LinearLayout.LayoutParams(previewSize.width / 2, previewSize.height / 3)
                cameraOverlay?.findViewById<ImageView>(R.id.six_left_top4)
                    ?.layoutParams = LinearLayout.LayoutParams(previewSize.width / 2, previewSize.height / 3)
                cameraOverlay?.findViewById<ImageView>(R.id.six_left_top5)
                    ?.layoutParams = LinearLayout.LayoutParams(previewSize.width / 2, previewSize.height / 3)
                cameraOverlay?.findViewById<ImageView>(R.id.six_left_top6)
                    ?.layoutParams = LinearLayout.LayoutParams(previewSize.width / 2, previewSize.height / 3)
            }

        }
    }

    fun onPhotoSaved(photoUri: Uri) {
        // Only stores the uri; showSeriesPhoto reads it right afterwards from the same capture
        // callback.
        this.photoUri = photoUri
    }

    // ========== 倒计时与拍照 ==========

    fun setupCountdownListener() {
        countdownTimer.listener = object : CountdownListener {
            // Runs on each tick; the number shown is whole seconds left by integer division, so
            // 4200 ms left displays 4.
            override fun onTick(millisUntilFinished: Long) {
                findViewById<TextView>(R.id.home_camera_chronometer).visibility = View.VISIBLE
                findViewById<TextView>(R.id.home_camera_chronometer).text =
                    (millisUntilFinished / 1000).toString()
            }

            override fun onFinish() {
                // The number is hidden before the capture step starts.
                findViewById<TextView>(R.id.home_camera_chronometer).visibility = View.GONE
                // The capture step runs on the main dispatcher once the countdown ends. Each
                // finish replaces pendingJob with the new job.
                pendingJob = CoroutineScope(Dispatchers.Main).launch {
                    blinkPreview()
                }
            }

            override fun onCancel() {}
        }
    }

    /**
     * Takes one photo into the app's external cache directory as a timestamped JPEG, then shows it
     * on the main thread. It throws if the camera was never bound, and it returns without
     * capturing if the cache directory or the new file is missing.
     */
    fun takePhoto() {
        val imageCapture = imageCapture ?: throw IllegalStateException("Camera initialization failed.")

        val metadata = ImageCapture.Metadata()
        // The stored camera_mirror flag is inverted into isReversedHorizontal, with a default of
        // true for the back lens and false for the front. Example: with nothing stored, the front
        // lens reads false and mirrors the saved image, while the back lens reads true and does
        // not.
        metadata.isReversedHorizontal = if (cameraSelector == CameraSelector.DEFAULT_BACK_CAMERA) {
            !SpHelper.getInstance().getBoolean("camera_mirror", true)
        }else{
            !SpHelper.getInstance().getBoolean("camera_mirror",false)
        }

        // Millisecond resolution in the name keeps photos taken within the same second apart.
        val name = SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS")
        val dir = externalCacheDir
        // Without a usable cache directory there is no capture and no feedback.
        if (dir == null || !dir.exists() || !dir.isDirectory) {
            return
        }
        val filePath = dir.absolutePath + String.format(
            "/%s.jpg", name.format(System.currentTimeMillis())
        )
        val file = File(filePath)
        // createNewFile returns false when the file already exists; the exists check below covers
        // both outcomes.
        file.createNewFile()
        if (!file.exists()) {
            return
        }

        val outputOptions = ImageCapture.OutputFileOptions.Builder(file).setMetadata(metadata).build()
        // The callbacks run on cameraExecutor, not on the main thread.
        imageCapture.takePicture(
            outputOptions,
            cameraExecutor,
            object : ImageCapture.OnImageSavedCallback {
                override fun onError(exception: ImageCaptureException) {
                    exception.printStackTrace()
                }

                override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
                    // Falls back to the file's own Uri when the result carries no saved Uri.
                    photoUri = outputFileResults.savedUri ?: Uri.fromFile(file)
                    runOnUiThread { showCapturedPhoto() }
                }
            }
        )
    }

    // 按所选版式显示刚拍好的照片（photoUri）：单拍时显示结果，拼图时放入当前格并把预览移到下一格
    fun showCapturedPhoto() {
        // 隐藏预览相关控件，准备显示结果
        findViewById<LinearLayout>(R.id.home_camera_left_all).visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.home_camera_preview_all).visibility = View.GONE

        // 按所选版式把照片放入当前格，并把预览移到下一格
        when (jigsawModel) {
            // Single picture: mode 1 shows the photo at full size, hides the preview and lens
            // controls, and offers return and upload.
            0 -> {
                mode = 1
                Glide.with(this@DMHomeCameraActivity).load(photoUri).into(findViewById<ImageView>(R.id.home_camera_image_show))
                findViewById<ImageView>(R.id.home_camera_image_mine).visibility = View.GONE
                findViewById<ImageView>(R.id.home_camera_image_proportion).visibility = View.GONE
                findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.GONE
                findViewById<ImageView>(R.id.home_camera_image_take_picture).visibility = View.GONE
                findViewById<PreviewView>(R.id.home_camera_previewView).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.home_camera_complete_all).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.home_camera_image_return).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.VISIBLE
            }
            // Two rows: the first shot fills the top cell and moves the preview down by half the
            // height, for example a 719 px top margin when the height is 1439. The second shot
            // fills the bottom cell, hides preview and shutter, shows upload, and puts the preview
            // back at the top for the next round.
            1 -> {
                mode = 3
                // Width and height are set again on every shot, so the shared params carry the
                // cell size whatever changed them before.
                cameraLayoutParams?.width = getPreviewSize().width
                cameraLayoutParams?.height = getPreviewSize().height / 2

                findViewById<RelativeLayout>(R.id.home_camera_complete_all).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.home_camera_image_return).visibility = View.VISIBLE

                when (currentStep) {
                    0 -> {
                        currentStep = 1
                        cameraLayoutParams?.topMargin = getPreviewSize().height / 2
                        // These casts throw when cameraOverlay is null or lacks the cell, so
                        // applyFrameLayout must have built the overlay for this jigsawModel before
                        // any grid shot.
                        Glide.with(this@DMHomeCameraActivity).load(photoUri).into(cameraOverlay?.findViewById(R.id.two_img_top) as ImageView)
                        findViewById<ImageView>(R.id.home_camera_image_mine).visibility = View.GONE
                        findViewById<ImageView>(R.id.home_camera_image_proportion).visibility = View.GONE
                        findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
                        findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE
                    }
                    1 -> {
                        currentStep = 0
                        Glide.with(this@DMHomeCameraActivity).load(photoUri).into(cameraOverlay?.findViewById(R.id.two_img_bottom) as ImageView)
                        findViewById<ImageView>(R.id.home_camera_image_mine).visibility = View.GONE
                        findViewById<ImageView>(R.id.home_camera_image_proportion).visibility = View.GONE
                        findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.GONE
                        findViewById<ImageView>(R.id.home_camera_image_take_picture).visibility = View.GONE
                        findViewById<PreviewView>(R.id.home_camera_previewView).visibility = View.GONE
                        findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.VISIBLE
                        cameraLayoutParams?.gravity = Gravity.TOP
                        cameraLayoutParams?.topMargin = 0
                    }
                }
            }
            // Two by two: cells fill left-top, right-top, left-bottom, right-bottom. The preview
            // moves to the top right, then to the bottom left through a half-height top margin,
            // then to the bottom right, and after the fourth shot it returns to the top left with
            // the controls switched to upload.
            2 -> {
                mode = 3
                cameraLayoutParams?.width = getPreviewSize().width / 2
                cameraLayoutParams?.height = getPreviewSize().height / 2

                findViewById<RelativeLayout>(R.id.home_camera_complete_all).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.home_camera_image_return).visibility = View.VISIBLE

                when (currentStep) {
                    0 -> {
                        currentStep = 1
                        cameraLayoutParams?.gravity = Gravity.TOP or Gravity.END
                        Glide.with(this@DMHomeCameraActivity).load(photoUri).into(cameraOverlay?.findViewById(R.id.four_img_left_top) as ImageView)
                        findViewById<ImageView>(R.id.home_camera_image_mine).visibility = View.GONE
                        findViewById<ImageView>(R.id.home_camera_image_proportion).visibility = View.GONE
                        findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
                        findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE
                    }
                    1 -> {
                        currentStep = 2
                        cameraLayoutParams?.topMargin = getPreviewSize().height / 2
                        cameraLayoutParams?.gravity = Gravity.START
                        Glide.with(this@DMHomeCameraActivity).load(photoUri).into(cameraOverlay?.findViewById(R.id.four_img_right_top) as ImageView)
                        findViewById<ImageView>(R.id.home_camera_image_mine).visibility = View.GONE
                        findViewById<ImageView>(R.id.home_camera_image_proportion).visibility = View.GONE
                        findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
                        findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE
                    }
                    2 -> {
                        currentStep = 3
                        cameraLayoutParams?.topMargin = getPreviewSize().height / 2
                        cameraLayoutParams?.gravity = Gravity.END
                        Glide.with(this@DMHomeCameraActivity).load(photoUri).into(cameraOverlay?.findViewById(R.id.four_img_left_bottom) as ImageView)
                        findViewById<ImageView>(R.id.home_camera_image_mine).visibility = View.GONE
                        findViewById<ImageView>(R.id.home_camera_image_proportion).visibility = View.GONE
                        findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
                        findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE
                    }
                    3 -> {
                        currentStep = 0
                        Glide.with(this@DMHomeCameraActivity).load(photoUri).into(cameraOverlay?.findViewById(R.id.four_img_right_bottom) as ImageView)
                        findViewById<ImageView>(R.id.home_camera_image_mine).visibility = View.GONE
                        findViewById<ImageView>(R.id.home_camera_image_proportion).visibility = View.GONE
                        findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.GONE
                        findViewById<ImageView>(R.id.home_camera_image_take_picture).visibility = View.GONE
                        findViewById<PreviewView>(R.id.home_camera_previewView).visibility = View.GONE
                        findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.VISIBLE
                        cameraLayoutParams?.gravity = Gravity.TOP or Gravity.START
                        cameraLayoutParams?.topMargin = 0
                    }
                }
            }
            // Two columns: the first shot fills the left cell and moves the preview to the right;
            // the second fills the right cell, ends the round and puts the preview back on the
            // left.
            3 -> {
                mode = 3
                cameraLayoutParams?.width = getPreviewSize().width / 2
                cameraLayoutParams?.height = getPreviewSize().height

                findViewById<RelativeLayout>(R.id.home_camera_complete_all).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.home_camera_image_return).visibility = View.VISIBLE

                when (currentStep) {
                    0 -> {
                        currentStep = 1
                        cameraLayoutParams?.gravity = Gravity.END
                        Glide.with(this@DMHomeCameraActivity).load(photoUri).into(cameraOverlay?.findViewById(R.id.left_tow_right_one_img_left_top) as ImageView)
                        findViewById<ImageView>(R.id.home_camera_image_mine).visibility = View.GONE
                        findViewById<ImageView>(R.id.home_camera_image_proportion).visibility = View.GONE
                        findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
                        findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE
                    }
                    1 -> {
                        currentStep = 0
                        Glide.with(this@DMHomeCameraActivity).load(photoUri).into(cameraOverlay?.findViewById(R.id.left_tow_right_one_right_top) as ImageView)
                        findViewById<ImageView>(R.id.home_camera_image_mine).visibility = View.GONE
                        findViewById<ImageView>(R.id.home_camera_image_proportion).visibility = View.GONE
                        findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.GONE
                        findViewById<ImageView>(R.id.home_camera_image_take_picture).visibility = View.GONE
                        findViewById<PreviewView>(R.id.home_camera_previewView).visibility = View.GONE
                        findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.VISIBLE
                        cameraLayoutParams?.gravity = Gravity.START
                        cameraLayoutParams?.topMargin = 0
                    }
                }
            }
            // Three rows: the preview steps down by a third of the height on each shot. Example:
            // height 1439 gives margins 479 and then 958, since the division happens before the
            // multiplication; the third shot resets the margin to 0 and gravity to TOP.
            4 -> {
                mode = 3
                cameraLayoutParams?.width = getPreviewSize().width
                cameraLayoutParams?.height = getPreviewSize().height / 3

                findViewById<RelativeLayout>(R.id.home_camera_complete_all).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.home_camera_image_return).visibility = View.VISIBLE

                when (currentStep) {
                    0 -> {
                        currentStep = 1
                        cameraLayoutParams?.topMargin = getPreviewSize().height / 3
                        Glide.with(this@DMHomeCameraActivity).load(photoUri).into(cameraOverlay?.findViewById(R.id.left_one_right_tow_img_bottom_top1) as ImageView)
                        findViewById<ImageView>(R.id.home_camera_image_mine).visibility = View.GONE
                        findViewById<ImageView>(R.id.home_camera_image_proportion).visibility = View.GONE
                        findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
                        findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE
                    }
                    1 -> {
                        currentStep = 2
                        cameraLayoutParams?.topMargin = getPreviewSize().height / 3 * 2
                        Glide.with(this@DMHomeCameraActivity).load(photoUri).into(cameraOverlay?.findViewById(R.id.left_one_right_tow_img_bottom_top2) as ImageView)
                        findViewById<ImageView>(R.id.home_camera_image_mine).visibility = View.GONE
                        findViewById<ImageView>(R.id.home_camera_image_proportion).visibility = View.GONE
                        findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
                        findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE
                        cameraLayoutParams?.gravity = Gravity.START
                    }
                    2 -> {
                        currentStep = 0
                        Glide.with(this@DMHomeCameraActivity).load(photoUri).into(cameraOverlay?.findViewById(R.id.left_one_right_tow_img_bottom_top3) as ImageView)
                        findViewById<ImageView>(R.id.home_camera_image_mine).visibility = View.GONE
                        findViewById<ImageView>(R.id.home_camera_image_proportion).visibility = View.GONE
                        findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.GONE
                        findViewById<ImageView>(R.id.home_camera_image_take_picture).visibility = View.GONE
                        findViewById<PreviewView>(R.id.home_camera_previewView).visibility = View.GONE
                        findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.VISIBLE
                        cameraLayoutParams?.gravity = Gravity.TOP
                        cameraLayoutParams?.topMargin = 0
                    }
                }
            }
            // One wide cell over two halves. The preview starts full width at the top; after the
            // first shot it shrinks to half width at the bottom left, after the second it moves to
            // the bottom right, and after the third it returns to full width at the top. Unlike
            // the other templates, these branches set the size per step and assign the params back
            // to the view.
            5 -> {
                mode = 3
                findViewById<RelativeLayout>(R.id.home_camera_complete_all).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.home_camera_image_return).visibility = View.VISIBLE

                when (currentStep) {
                    0 -> {
                        cameraLayoutParams?.width = getPreviewSize().width / 2
                        cameraLayoutParams?.height = getPreviewSize().height / 2
                        findViewById<PreviewView>(R.id.home_camera_previewView).layoutParams = cameraLayoutParams
                        currentStep = 1
                        cameraLayoutParams?.gravity = Gravity.START
                        cameraLayoutParams?.topMargin = getPreviewSize().height / 2
                        Glide.with(this@DMHomeCameraActivity).load(photoUri).into(cameraOverlay?.findViewById(R.id.left_tow_right_one_reverse_tow1) as ImageView)
                        findViewById<ImageView>(R.id.home_camera_image_mine).visibility = View.GONE
                        findViewById<ImageView>(R.id.home_camera_image_proportion).visibility = View.GONE
                        findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
                        findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE
                    }
                    1 -> {
                        cameraLayoutParams?.width = getPreviewSize().width / 2
                        cameraLayoutParams?.height = getPreviewSize().height / 2
                        findViewById<PreviewView>(R.id.home_camera_previewView).layoutParams = cameraLayoutParams
                        currentStep = 2
                        cameraLayoutParams?.gravity = Gravity.END
                        cameraLayoutParams?.topMargin = getPreviewSize().height / 2
                        Glide.with(this@DMHomeCameraActivity).load(photoUri).into(cameraOverlay?.findViewById(R.id.left_tow_right_one_reverse_tow2) as ImageView)
                        findViewById<ImageView>(R.id.home_camera_image_mine).visibility = View.GONE
                        findViewById<ImageView>(R.id.home_camera_image_proportion).visibility = View.GONE
                        findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
                        findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE
                    }
                    2 -> {
                        currentStep = 0
                        Glide.with(this@DMHomeCameraActivity).load(photoUri).into(cameraOverlay?.findViewById(R.id.left_tow_right_one_reverse_tow3) as ImageView)
                        findViewById<ImageView>(R.id.home_camera_image_mine).visibility = View.GONE
                        findViewById<ImageView>(R.id.home_camera_image_proportion).visibility = View.GONE
                        findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.GONE
                        findViewById<ImageView>(R.id.home_camera_image_take_picture).visibility = View.GONE
                        findViewById<PreviewView>(R.id.home_camera_previewView).visibility = View.GONE
                        findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.VISIBLE
                        cameraLayoutParams?.gravity = Gravity.TOP
                        cameraLayoutParams?.topMargin = 0
                        cameraLayoutParams?.width = getPreviewSize().width
                        cameraLayoutParams?.height = getPreviewSize().height / 2
                        findViewById<PreviewView>(R.id.home_camera_previewView).layoutParams = cameraLayoutParams
                    }
                }
            }
            // Six cells in two columns and three rows: the preview alternates right and left while
            // its top margin steps through thirds. Example: height 1439 gives margins 0, 479, 479,
            // 958, 958 for the second to sixth cells; the sixth shot resets to the top left.
            6 -> {
                mode = 3
                cameraLayoutParams?.width = getPreviewSize().width / 2
                cameraLayoutParams?.height = getPreviewSize().height / 3

                findViewById<RelativeLayout>(R.id.home_camera_complete_all).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.home_camera_image_return).visibility = View.VISIBLE

                when (currentStep) {
                    0 -> {
                        currentStep = 1
                        cameraLayoutParams?.gravity = Gravity.TOP or Gravity.END
                        Glide.with(this@DMHomeCameraActivity).load(photoUri).into(cameraOverlay?.findViewById(R.id.six_left_top1) as ImageView)
                        findViewById<ImageView>(R.id.home_camera_image_mine).visibility = View.GONE
                        findViewById<ImageView>(R.id.home_camera_image_proportion).visibility = View.GONE
                        findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
                        findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE
                    }
                    1 -> {
                        currentStep = 2
                        cameraLayoutParams?.topMargin = getPreviewSize().height / 3
                        cameraLayoutParams?.gravity = Gravity.START
                        Glide.with(this@DMHomeCameraActivity).load(photoUri).into(cameraOverlay?.findViewById(R.id.six_left_top2) as ImageView)
                        findViewById<ImageView>(R.id.home_camera_image_mine).visibility = View.GONE
                        findViewById<ImageView>(R.id.home_camera_image_proportion).visibility = View.GONE
                        findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
                        findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE
                    }
                    2 -> {
                        currentStep = 3
                        cameraLayoutParams?.topMargin = getPreviewSize().height / 3
                        cameraLayoutParams?.gravity = Gravity.END
                        Glide.with(this@DMHomeCameraActivity).load(photoUri).into(cameraOverlay?.findViewById(R.id.six_left_top3) as ImageView)
                        findViewById<ImageView>(R.id.home_camera_image_mine).visibility = View.GONE
                        findViewById<ImageView>(R.id.home_camera_image_proportion).visibility = View.GONE
                        findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
                        findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE
                    }
                    3 -> {
                        currentStep = 4
                        cameraLayoutParams?.topMargin = getPreviewSize().height / 3 * 2
                        cameraLayoutParams?.gravity = Gravity.START
                        Glide.with(this@DMHomeCameraActivity).load(photoUri).into(cameraOverlay?.findViewById(R.id.six_left_top4) as ImageView)
                        findViewById<ImageView>(R.id.home_camera_image_mine).visibility = View.GONE
                        findViewById<ImageView>(R.id.home_camera_image_proportion).visibility = View.GONE
                        findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
                        findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE
                    }
                    4 -> {
                        currentStep = 5
                        cameraLayoutParams?.topMargin = getPreviewSize().height / 3 * 2
                        cameraLayoutParams?.gravity = Gravity.END
                        Glide.with(this@DMHomeCameraActivity).load(photoUri).into(cameraOverlay?.findViewById(R.id.six_left_top5) as ImageView)
                        findViewById<ImageView>(R.id.home_camera_image_mine).visibility = View.GONE
                        findViewById<ImageView>(R.id.home_camera_image_proportion).visibility = View.GONE
                        findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
                        findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE
                    }
                    5 -> {
                        currentStep = 0
                        Glide.with(this@DMHomeCameraActivity).load(photoUri).into(cameraOverlay?.findViewById(R.id.six_left_top6) as ImageView)
                        findViewById<ImageView>(R.id.home_camera_image_mine).visibility = View.GONE
                        findViewById<ImageView>(R.id.home_camera_image_proportion).visibility = View.GONE
                        findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.GONE
                        findViewById<ImageView>(R.id.home_camera_image_take_picture).visibility = View.GONE
                        findViewById<PreviewView>(R.id.home_camera_previewView).visibility = View.GONE
                        findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.VISIBLE
                        cameraLayoutParams?.gravity = Gravity.TOP or Gravity.START
                        cameraLayoutParams?.topMargin = 0
                    }
                }
            }
        }
    }



    fun showCameraDeniedDialog(applyMode: Int, requestMode: Int, withAd: Boolean) {
        // Camera denial popup: applyMode 1 follows a denial that may be asked again, and 2 follows
        // a permanent one, as chosen in requestCameraPermission; requestMode and withAd are passed
        // on to CameraDeniedCallback.
        deniedPopup = PermissionDeniedPopup(this@DMHomeCameraActivity, 1).also {
            it.setListener(CameraDeniedCallback(applyMode, this, requestMode, withAd))
        }
        deniedPopup!!.show()
    }

    /**
     * Series capture: saves one frame straight to the public DCIM root, named by the current
     * milliseconds, then hands it to showSeriesPhoto with its position. Mirroring follows the same
     * rule as takePhoto.
     */
    fun takePhoto(position: Int) {
        val imageCapture =
            imageCapture ?: throw IllegalStateException("Camera initialization failed.")
        val metadata = ImageCapture.Metadata().apply {
            if (cameraSelector == CameraSelector.DEFAULT_BACK_CAMERA) {
                isReversedHorizontal =
                    !SpHelper.getInstance().getBoolean("camera_mirror", true)
            } else {
                // Default for front camera
                isReversedHorizontal =
                    !SpHelper.getInstance().getBoolean("camera_mirror", false)
            }
        }

        // Creates the DCIM root first if it is missing.
        if (File(photoDirectory).exists().not()) File(photoDirectory).mkdirs()
        val photoFile = File(
            photoDirectory, "${System.currentTimeMillis()}.png"
        )

        var outputOptions =
            ImageCapture.OutputFileOptions.Builder(photoFile).setMetadata(metadata).build()

        // Take a photo
        imageCapture.takePicture(outputOptions,
            cameraExecutor,
            object : ImageCapture.OnImageSavedCallback {
                override fun onError(exception: ImageCaptureException) {
                    exception.printStackTrace()
                }

                override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
                    // Runs on cameraExecutor. photoUri is set before showSeriesPhoto reads it, and
                    // that method posts its view work to the main thread.
                    onPhotoSaved(outputFileResults.savedUri ?: photoFile.toUri())
                    showSeriesPhoto(position)
                }
            })
    }

    // 连拍中一张照片存好后：显示这张照片、通知媒体库；最后一张时恢复拍照界面
    fun showSeriesPhoto(position: Int) {
        runOnUiThread {
            // Hides the live preview so the last saved frame shows in its place.
            findViewById<PreviewView>(R.id.home_camera_previewView).visibility =
                    View.INVISIBLE
            Glide.with(this@DMHomeCameraActivity).load(photoUri)
                .into(findViewById<ImageView>(R.id.home_camera_image_show))
        }

        // Asks the media scanner to index the saved file, using a file path resolved from
        // photoUri; this runs on the calling thread, not the main one.
        sendBroadcast(
            Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                "file://${MediaPathUtil.getRealPath(this@DMHomeCameraActivity, photoUri)}".toUri()
            )
        )

        // position counts from 0, so the last frame is continuousCount - 1. Example: with
        // continuousCount 5, the restore runs after position 4.
        if (position == continuousCount - 1) {
            runOnUiThread {
                initHomeCameraView()
                ToastUtils.showToast("已保存到相册")
                showMainControls()
            }
        }
    }


    fun switchCamera() {
        // The flip plus rebind restarts the camera with new use cases, and onCameraProviderReady
        // drops the previous ones.
        this.cameraSelector =
            if (cameraSelector == CameraSelector.DEFAULT_BACK_CAMERA) CameraSelector.DEFAULT_FRONT_CAMERA
            else CameraSelector.DEFAULT_BACK_CAMERA
        //挂载
        bindCameraUseCases()
    }

    @SuppressLint("CheckResult")
    fun requestCameraPermission(position: Int, withAd: Boolean) {
        // Built once and reused; the listener is replaced on each call so the latest position and
        // withAd reach the denial popup.
        if (permissionDialog == null) {
            permissionDialog = PermissionTipDialog(this, 2)
        }
        permissionDialog!!.setListener(
            object : PermissionTipDialog.ConfirmCallback {
                override fun onConfirm() {
                    // One combined result is emitted for the permission array; a grant binds the
                    // camera straight away.
                    RxPermissions(this@DMHomeCameraActivity).requestEachCombined(*cameraPermissions)
                        .subscribe {
                            if (it.granted) {
                                this@DMHomeCameraActivity.bindCameraUseCases()
                            } else {
                                // If a rationale may be shown, the user can be asked again, giving
                                // popup mode 1; otherwise the denial is treated as permanent,
                                // giving mode 2.
                                if (it.shouldShowRequestPermissionRationale) {
                                    showCameraDeniedDialog(1, position, withAd)
                                } else {
                                    showCameraDeniedDialog(2, position, withAd)
                                }
                            }
                        }
                }
            }
        )
        permissionDialog!!.show()
    }

    fun setupPalacePalette() {
        palacePalette = PalacePalette(this).also {
            it.setOnPaletteSelected(object : PalacePalette.OnPaletteSelectedListener {
                @SuppressLint("UseCompatLoadingForDrawables")
                override fun onSelected(index: Int) {
                    // A selection stores its index as jigsawModel and rebuilds the frame before
                    // the button icon changes.
                    this@DMHomeCameraActivity.jigsawModel = index

                    applyFrameLayout()

                    // Indexes 1 to 6 each swap the palaces button's top icon, and 0 leaves the
                    // icon as it was. setBounds is needed because setCompoundDrawables draws
                    // nothing for a drawable without bounds.
                    when (index) {
                        1 -> {
                            var drawable = resources.getDrawable(
                                2131492947, null
                            )
                            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                            findViewById<TextView>(R.id.home_camera_image_palaces).setCompoundDrawables(
                                null, drawable, null, null
                            )
                        }

                        2 -> {
                            var drawable = resources.getDrawable(
                                2131492948, null
                            )
                            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                            findViewById<TextView>(R.id.home_camera_image_palaces).setCompoundDrawables(
                                null, drawable, null, null
                            )
                        }

                        3 -> {
                            var drawable = resources.getDrawable(
                                2131492949, null
                            )
                            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                            findViewById<TextView>(R.id.home_camera_image_palaces).setCompoundDrawables(
                                null, drawable, null, null
                            )
                        }

                        4 -> {
                            var drawable = resources.getDrawable(
                                2131492950, null
                            )
                            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                            findViewById<TextView>(R.id.home_camera_image_palaces).setCompoundDrawables(
                                null, drawable, null, null
                            )
                        }

                        5 -> {
                            var drawable = resources.getDrawable(
                                2131492951, null
                            )
                            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                            findViewById<TextView>(R.id.home_camera_image_palaces).setCompoundDrawables(
                                null, drawable, null, null
                            )
                        }

                        6 -> {
                            var drawable = resources.getDrawable(
                                2131492952, null
                            )
                            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                            findViewById<TextView>(R.id.home_camera_image_palaces).setCompoundDrawables(
                                null, drawable, null, null
                            )
                        }

                    }
                }
            })
        }
    }

    fun closeSplashActivity(intent: Intent) {
        // Finishes the splash activity if one is tracked and not already finishing, so it does not
        // stay behind this screen.
        var activity = CoreAppActivityUtil.getInstance().getActivity(SplashActivityZs::class.java)
        if (activity != null && !activity.isFinishing) {
            activity.finish()
        }
    }

    fun getPhotoUri(): Uri? {
        return photoUri
    }

    /**
     * Width of the default display as getMetrics reports it; initView bases previewSize on it.
     */
    fun getScreenWidth(): Int {
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)
        return metrics.widthPixels
    }

    fun showMainControls() {
        // Back to the idle camera: the back key exits again.
        mode = 0
        findViewById<ImageView>(R.id.home_camera_image_mine).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.home_camera_image_proportion).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.home_camera_image_mine).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.home_camera_image_proportion).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.home_camera_left_all).visibility = View.VISIBLE
        findViewById<PreviewView>(R.id.home_camera_previewView).visibility = View.VISIBLE
        // The countdown number is hidden in case a cancel came mid-countdown.
        findViewById<TextView>(R.id.home_camera_chronometer).visibility = View.GONE
        // isJigsawMode keeps the preview panel gone even while the other controls are shown
        // again.
        if (isJigsawMode) {
            findViewById<ConstraintLayout>(R.id.home_camera_preview_all).visibility = View.GONE
        } else {
            findViewById<ConstraintLayout>(R.id.home_camera_preview_all).visibility = View.VISIBLE
        }
        findViewById<ImageView>(R.id.home_camera_image_take_picture).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.home_camera_complete_all).visibility = View.GONE
        // The continuous-shooting tip appears only for continuousCount values above 1.
        if (continuousCount > 1) {
            findViewById<LinearLayout>(R.id.home_camera_tip_continuous).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.home_camera_tip_continuous).visibility = View.GONE
        }
        // Cancel belongs only to a running countdown or series, so it is hidden here.
        findViewById<ImageView>(R.id.home_camera_image_cancel).visibility = View.GONE
    }

    fun getScreenHeight(): Int {
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)
        return metrics.heightPixels
    }

    fun showLuckAd(page: Int, isShowAd: Boolean, type: Int = 0) {
        // If either core flag is off or isShowAd is false, the page opens directly. Otherwise a
        // preloaded ad flow starts with HomeFuncOffListener for the page, and the entry is left
        // null when the luck source equals 7.
        if (!CoreManager.getCoreAllIsShow() || !CoreManager.isCoreTagApp() || !isShowAd) {
            openPage(page)
        } else {
            LuckBuilder.Builder(
                this, if (CoreManager.getCoreAppLuckSource() == 7) {
                    null
                } else {
                    CoreManager.findCoreEntryByPositionId(CoreManager.decode(CoreManager.LUCK_FULLVIDEO))
                }
            ).addPreload(true).addLuckResultListener(HomeFuncOffListener(page, this)).builder()
                .start()
        }
    }

    fun initHomeCameraView() {
        // Show the camera controls shortly after start-up
        CoroutineScope(Dispatchers.Main).launch {
            delay(200)
            findViewById<ImageView>(R.id.home_camera_image_mine).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.home_camera_image_proportion).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.home_camera_left_all).visibility = View.VISIBLE
            findViewById<PreviewView>(R.id.home_camera_previewView).visibility = View.VISIBLE
            // The preview container's visibility depends on the jigsaw mode: hidden while it is on,
            // shown otherwise.
            if (isJigsawMode) {
                findViewById<ConstraintLayout>(R.id.home_camera_preview_all).visibility = View.GONE
            } else {
                findViewById<ConstraintLayout>(R.id.home_camera_preview_all).visibility = View.VISIBLE
            }

            // Hides the result bar, so return and upload disappear along with it.
            findViewById<RelativeLayout>(R.id.home_camera_complete_all).visibility = View.GONE
            findViewById<ImageView>(R.id.home_camera_image_take_picture).visibility = View.VISIBLE
        }
    }


    // 取消倒计时或连拍后：先恢复拍照界面，500 ms 后再显示各控件
    suspend fun restoreControlsAfterCancel() {
        // initHomeCameraView returns after launching its own job. The views are therefore restored
        // at about 200 ms, and showMainControls runs at about 500 ms, setting mode 0 and hiding
        // cancel.
        initHomeCameraView()
        delay(500)
        showMainControls()
    }

    @SuppressLint("UnsafeOptInUsageError")
    fun bindCameraUseCases() {

        Log.e("startCamera", "....")

        // The provider is requested on every bind; the listener runs on the main executor, which
        // is where bindToLifecycle must be called.
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)

        // Callers are onPreviewViewReady, onResume after a pause, switchCamera and the grant path
        // of the camera permission request.
        cameraProviderFuture.addListener({
            onCameraProviderReady(cameraProviderFuture)
        }, ContextCompat.getMainExecutor(this))
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    override fun initView(savedInstanceState: Bundle?) { // 页面创建方法
        // Pushes the top bar down below the status bar.
        BarUtils.addMarginTopEqualStatusBarHeight(findViewById(R.id.home_camera_ll_bg))
        val isTake = intent.getBooleanExtra("isTake", false)
        var index = intent.getIntExtra("type", 1)
        // Preview width is the screen width and height is ratio4To3Value times that width, truncated
        // by toInt. For example, 1080 px wide at a ratio of 1.3333 gives 1439 px, not 1440.
        previewSize = Size(getScreenWidth(), (ratio4To3Value * getScreenWidth()).toInt()) // 预览尺寸：宽为屏幕宽度，高按比例计算
        // Must exist before any bind or capture; the first bind waits for the posted
        // onPreviewViewReady.
        cameraExecutor = Executors.newSingleThreadExecutor() // 创建相机执行器（单线程）
        // With a null handler, display events arrive on the calling thread's looper, here the main
        // one.
        displayManager.registerDisplayListener(displayListener, null) // 注册显示监听器

        val previewView = findViewById<PreviewView>(R.id.home_camera_previewView) // 获取预览View
        previewView.post { // 使用post()延迟到layout完成后执行
            // Runs after layout, when the preview is attached and its display id can be read.
            onPreviewViewReady()
        }

        // The palette must exist before the palaces button is tapped.
        setupPalacePalette()

        // The preview's parent must be a FrameLayout or this cast throws; from here on this object
        // is shared with the view.
        cameraLayoutParams = findViewById<PreviewView>(R.id.home_camera_previewView).layoutParams as FrameLayout.LayoutParams
        // Starts in the single-picture layout, since jigsawModel is still 0.
        applyFrameLayout()

        // 【设置】按钮
        ClickAnimator.bindClick(findViewById(R.id.home_camera_image_mine), object : ClickAnimator.Listener {
            override fun onClick() {
                MobclickAgent.onEvent(this@DMHomeCameraActivity, "setting")
                // Logs an analytics event, then proceeds with the settings action.
                proceedWithCallback(this@DMHomeCameraActivity, OpenSettingsAction(this@DMHomeCameraActivity))
            }
        })

        // 【比例切换】按钮
        ClickAnimator.bindClickDelayed(findViewById(R.id.home_camera_image_proportion), 100L, object : ClickAnimator.Listener {
            override fun onClick() {
                // The proportion, lens-switch and jigsaw buttons all need the camera permission;
                // without it they request it with position 0 and withAd true.
                if (RxPermissions(this@DMHomeCameraActivity).isGranted(android.Manifest.permission.CAMERA)) {
                    proceedWithCallback(this@DMHomeCameraActivity, UpdateProportionAction(this@DMHomeCameraActivity))
                } else {
                    requestCameraPermission(0, true)
                }
            }
        })

        // 【切换镜头】按钮
        ClickAnimator.bindClick(findViewById(R.id.home_camera_image_switch), object : ClickAnimator.Listener {
            override fun onClick() {
                if (RxPermissions(this@DMHomeCameraActivity).isGranted(android.Manifest.permission.CAMERA)) {
                    proceedWithCallback(this@DMHomeCameraActivity, SwitchCameraAction(this@DMHomeCameraActivity))
                } else {
                    requestCameraPermission(0, true)
                }
            }
        })

        // 【拼图】按钮
        ClickAnimator.bindClickDelayed(findViewById(R.id.home_camera_image_jigsaw), 500L, object : ClickAnimator.Listener {
            override fun onClick() {
                if (RxPermissions(this@DMHomeCameraActivity).isGranted(android.Manifest.permission.CAMERA)) {
                    proceedWithCallback(this@DMHomeCameraActivity, JigsawCallback(this@DMHomeCameraActivity))
                } else {
                    requestCameraPermission(0, true)
                }
            }
        })

        // 拼图模式中【退出】按钮 -> 恢复连拍、拼图按钮外观和预览区域
        ClickAnimator.bindClick(findViewById(R.id.home_camera_jigsaw_return), object : ClickAnimator.Listener {
            override fun onClick() {
                // This flips the current jigsaw flag rather than setting a fixed value. The
                // lines after it repeat the tip-close reset, then leave jigsaw mode 0.
                isJigsawMode = !isJigsawMode
                continuousCount = 1
                // Restores the default continuous icon and clears the tip, so the next shutter
                // press takes a single photo.
                val n1: Drawable = resources.getDrawable(2131492938, null)
                n1.setBounds(0, 0, n1.minimumWidth, n1.minimumHeight)
                findViewById<TextView>(R.id.home_camera_image_continuous).setCompoundDrawables(null, n1, null, null)
                findViewById<LinearLayout>(R.id.home_camera_tip_continuous).visibility = View.GONE
                findViewById<TextView>(R.id.home_camera_tip_continuous_model).text = ""

                // Back to a single picture: the jigsaw icon gets the same drawable the palette
                // sets for index 1, and applyFrameLayout below clears the overlay.
                jigsawModel = 0
                val n: Drawable = resources.getDrawable(2131492947, null)
                n.setBounds(0, 0, n.minimumWidth, n.minimumHeight)
                findViewById<TextView>(R.id.home_camera_image_jigsaw).setCompoundDrawables(null, n, null, null)


                // Swaps the palaces button for the continuous button and shows the preview panel
                // again.
                findViewById<TextView>(R.id.home_camera_image_continuous).visibility = View.VISIBLE
                findViewById<TextView>(R.id.home_camera_image_palaces).visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.home_camera_preview_all).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.home_camera_jigsaw_return).visibility = View.GONE
                applyFrameLayout()
            }
        })

        // 【宫格】按钮
        ClickAnimator.bindClick(findViewById(R.id.home_camera_image_palaces), object : ClickAnimator.Listener {
            override fun onClick() {
                // If palacePalette was never assigned, this click does nothing.
                if (palacePalette != null) {
                    // Anchors the palette at the palaces button and preselects the current frame
                    // index.
                    palacePalette?.attach(findViewById(R.id.home_camera_image_palaces))
                    palacePalette?.setRatio(jigsawModel)
                }
            }
        })

        // 【拍照】按钮
        ClickAnimator.bindClickDelayed(findViewById<ImageView>(R.id.home_camera_image_take_picture), 1000L, object : ClickAnimator.Listener {
            override fun onClick() {
                // Without the camera permission, a press only starts the permission request.
                if (RxPermissions(this@DMHomeCameraActivity).isGranted(android.Manifest.permission.CAMERA)) {
                    // On Android 11 (API 30) and above, the shot goes through requestAllFilesAccess
                    // with PhotoCallback. The inline flow below runs only on older versions.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        // If all-files access is already granted, the callback runs now; otherwise
                        // the settings screen opens and onActivityResult takes over on return.
                        requestAllFilesAccess(callback = CancelModeAction(this@DMHomeCameraActivity))
                    } else {
                        // A continuous count of 1 takes the photo at once. Any other count switches to
                        // capture mode 2 and starts the countdown.
                        if (continuousCount == 1) {
                            takePhoto()
                        } else {
                            // Mode 2: only cancel stays visible while the countdown runs.
                            mode = 2
                            findViewById<ImageView>(R.id.home_camera_image_mine).visibility = View.GONE
                            findViewById<ImageView>(R.id.home_camera_image_proportion).visibility = View.GONE
                            findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.GONE
                            findViewById<LinearLayout>(R.id.home_camera_left_all).visibility = View.GONE

                            findViewById<ConstraintLayout>(R.id.home_camera_preview_all).visibility = View.GONE
                            findViewById<ImageView>(R.id.home_camera_image_take_picture).visibility = View.GONE
                            findViewById<RelativeLayout>(R.id.home_camera_complete_all).visibility = View.GONE
                            findViewById<LinearLayout>(R.id.home_camera_tip_continuous).visibility = View.GONE
                            findViewById<ImageView>(R.id.home_camera_image_cancel).visibility = View.VISIBLE

                            countdownTimer.start()
                        }
                    }
                } else {
                    requestCameraPermission(0, true)
                }
            }
        })

        // 【取消】按钮
        ClickAnimator.bindClick(findViewById(R.id.home_camera_image_cancel), object : ClickAnimator.Listener {
            override fun onClick() {
                // Stops the countdown and cancels any capture job already launched from its
                // finish.
                countdownTimer.stop()
                pendingJob?.cancel()
                // restoreControlsAfterCancel runs on the main thread, and only after the countdown has been
                // stopped and pendingJob cancelled.
                CoroutineScope(Dispatchers.Main).launch { restoreControlsAfterCancel() }
            }
        })

        // 【连拍】按钮
        ClickAnimator.bindClickDelayed(findViewById(R.id.home_camera_image_continuous), 500L, object : ClickAnimator.Listener {
            override fun onClick() {
                // Continuous settings need both storage permissions; otherwise the storage tip
                // asks for them.
                if (RxPermissions(this@DMHomeCameraActivity).isGranted(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                    RxPermissions(this@DMHomeCameraActivity).isGranted(android.Manifest.permission.READ_EXTERNAL_STORAGE)
                ) {
                    proceedWithCallback(this@DMHomeCameraActivity, ContinuousModeAction(this@DMHomeCameraActivity))
                } else {
                    requestStoragePermission(0, true)
                }
            }
        })

        // 连拍提示【关闭】按钮 -> 关闭提示并恢复连拍按钮外观
        ClickAnimator.bindClick(findViewById(R.id.home_camera_tip_close), object : ClickAnimator.Listener {
            override fun onClick() {
                // Back to one photo per press, so the shutter then calls takePhoto directly.
                continuousCount = 1
                val n1: Drawable = resources.getDrawable(2131492938, null)
                n1.setBounds(0, 0, n1.minimumWidth, n1.minimumHeight)
                findViewById<TextView>(R.id.home_camera_image_continuous).setCompoundDrawables(null, n1, null, null)
                findViewById<LinearLayout>(R.id.home_camera_tip_continuous).visibility = View.GONE
                findViewById<TextView>(R.id.home_camera_tip_continuous_model).text = ""
            }
        })

        // 【返回】按钮
        ClickAnimator.bindClick(findViewById(R.id.home_camera_image_return), object : ClickAnimator.Listener {
            override fun onClick() {
                // The same reset as back press in modes 1 and 3.
                initHomeCameraView()
                applyStepLayout()
                mode = 0
            }
        })

        // 【上传】按钮 -> 按当前拼图模板取对应的容器
        ClickAnimator.bindClick(findViewById(R.id.home_camera_image_upload), object : ClickAnimator.Listener {
            override fun onClick() {
                // On Android 11 and above, upload goes through requestAllFilesAccess without
                // checking the storage permissions here.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    requestAllFilesAccess(callback = ShowLuckDialogAction(this@DMHomeCameraActivity))
                } else {
                    if (RxPermissions(this@DMHomeCameraActivity).isGranted(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                        RxPermissions(this@DMHomeCameraActivity).isGranted(android.Manifest.permission.READ_EXTERNAL_STORAGE)
                    ) {
                        // Snapshots the view for the current template: in template 0 the
                        // single-picture container, otherwise the overlay's root group. The casts
                        // throw if the overlay is null or lacks that group, and values outside 0
                        // to 6 save nothing.
                        when (jigsawModel) {
                        0 -> saveViewSnapshot(
                            getPhotoUri(),
                            findViewById(R.id.home_camera_image_jigsaw_11)
                        )

                        1 -> saveViewSnapshot(
                            getPhotoUri(),
                            cameraOverlay?.findViewById<LinearLayout>(R.id.two_image_models) as LinearLayout
                        )

                        2 -> saveViewSnapshot(
                            getPhotoUri(),
                            cameraOverlay?.findViewById<LinearLayout>(R.id.two_image_models_29) as LinearLayout
                        )

                        3 -> saveViewSnapshot(
                            getPhotoUri(),
                            cameraOverlay?.findViewById<LinearLayout>(R.id.three_image_models) as LinearLayout
                        )

                        4 -> saveViewSnapshot(
                            getPhotoUri(),
                            cameraOverlay?.findViewById<LinearLayout>(R.id.four_image_models) as LinearLayout
                        )

                        5 -> saveViewSnapshot(
                            getPhotoUri(),
                            cameraOverlay?.findViewById<LinearLayout>(R.id.five_image_models) as LinearLayout
                        )

                        6 -> saveViewSnapshot(
                            getPhotoUri(),
                            cameraOverlay?.findViewById<LinearLayout>(R.id.six_image_models) as LinearLayout
                        )
                    }
                    } else {
                        requestStoragePermission(0, true)
                    }
                }
            }
        })

        // 功能入口：设置模式后处理
        ClickAnimator.bindClick(findViewById(R.id.home_camera_image_rxmh), object : ClickAnimator.Listener {
            override fun onClick() {
                // Each function button records its id and runs the same unlock or ad gate; id 4
                // ends in the picture picker rather than the function page.
                homeFuncId = 1
                // isJigsawMode is read at click time, not when the listener is bound.
                handleHomeFunc(homeFuncId)
            }
        })
        ClickAnimator.bindClick(findViewById(R.id.home_camera_image_fgzh), object : ClickAnimator.Listener {
            override fun onClick() {
                homeFuncId = 20
                handleHomeFunc(homeFuncId)
            }
        })
        ClickAnimator.bindClick(findViewById(R.id.home_camera_image_tjtz), object : ClickAnimator.Listener {
            override fun onClick() {
                homeFuncId = 4
                handleHomeFunc(homeFuncId)
            }
        })
        ClickAnimator.bindClick(findViewById(R.id.home_camera_image_bbfx), object : ClickAnimator.Listener {
            override fun onClick() {
                homeFuncId = 8
                handleHomeFunc(homeFuncId)
            }
        })
        ClickAnimator.bindClick(findViewById(R.id.home_camera_image_xqkk), object : ClickAnimator.Listener {
            override fun onClick() {
                homeFuncId = 9
                handleHomeFunc(homeFuncId)
            }
        })
        ClickAnimator.bindClick(findViewById(R.id.home_camera_image_yjmy), object : ClickAnimator.Listener {
            override fun onClick() {
                homeFuncId = 3
                handleHomeFunc(homeFuncId)
            }
        })

        // 【裁剪】按钮
        ClickAnimator.bindClick(findViewById(R.id.home_camera_image_Cropping), object : ClickAnimator.Listener {
            override fun onClick() {
                // Cropping proceeds without a permission check.
                proceedWithCallback(this@DMHomeCameraActivity, ChoosePictureAction(this@DMHomeCameraActivity))
            }
        })
    }

    // Writes the bitmap as a PNG into DCIM/<folderName> and lets the media scanner pick it up.
    fun saveBitmap(folderName: String, bitmap: Bitmap) {
        val folderPath = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DCIM
        ).toString() + File.separator + folderName
        val folder = File(folderPath)
        // Parsed as (exists and is a directory) or mkdirs, so an existing folder is reused and a
        // missing one is created; if both fail, nothing is saved.
        if (folder.exists() && folder.isDirectory() || folder.mkdirs()) {
            try {
                // createTempFile puts a random middle part between IMG_ and .png, so repeated
                // saves do not collide.
                val file = File.createTempFile("IMG_", ".png", folder)
                val fos = FileOutputStream(file)
                // PNG is lossless, so the quality argument of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
                fos.flush()
                fos.close()
                // Tells the media scanner about the new file so it appears in the gallery.
                MediaScanUtils.scanFile(applicationContext, file)
            } catch (e: IOException) {
            }
        }
    }

    // 存储权限被拒：mode 1 再次申请，mode 2 去设置页开启
    fun showStorageDeniedDialog(mode: Int, type: Int, flag: Boolean) {
        // Uses the same denial popup class as the camera case, built with type 2; the mode
        // argument is 1 or 2, as chosen in requestStoragePermission.
        deniedPopup = PermissionDeniedPopup(this, 2).also {
            it.setListener(StorageDeniedCallback(mode, this, type, flag))
        }
        deniedPopup!!.show()
    }

    fun openPage(type:Int) {
        // Any type other than 4 is passed through as the type extra of the function page.
        when (type) {
            // Type 4 goes to the picture picker instead of the function page.
            4 -> {
                val intent = Intent(this, DMSelectPictureActivity::class.java)
                // The picker opens with type 14 and isCameraToGallery false.
                intent.putExtra("type", 14)
                intent.putExtra("isCameraToGallery", false)
                startActivity(intent)
            }
            else -> {
                startActivity(Intent(this, DMFunctionalDisplayActivity::class.java).putExtra("type", type))
            }
        }
    }



    @SuppressLint("CheckResult")
    fun requestStoragePermission(type: Int, flag: Boolean) {
        // Created once and reused; each call replaces the listener so the latest type and flag
        // reach the denial popup.
        if (menuDialog == null){
            menuDialog = PermissionTipDialog(this,1)
        }
        menuDialog?.setListener(object : PermissionTipDialog.ConfirmCallback {
            override fun onConfirm() {
                RxPermissions(this@DMHomeCameraActivity)
                    .requestEachCombined(*storagePermissions)
                    .subscribe { result ->
                        // Nothing waits on the grant: the user taps the control again.
                        if (result.granted) return@subscribe
                        else if (result.shouldShowRequestPermissionRationale) showStorageDeniedDialog(1, type, flag)
                        else showStorageDeniedDialog(2, type, flag)
                    }
            }

        })
        menuDialog?.show()
    }

    fun showProgressDialog2(position: Int, type: Int, hasPermission: Boolean) {
        // Storage-style popup whose cancel reports a denial: hasPermission true gives mode 1 and
        // false gives mode 2, and the flag is true only when type is 1.
        deniedPopup = PermissionDeniedPopup(this,2).also {
            // The storage tip's one button reports the denial; nothing reports the other two.
            it.setListener(object : PermissionDeniedPopup.CancelCallback {
                override fun onCancel() = onCameraPermissionDenied()

                fun onCameraPermissionGranted() {
                    openPage(position)
                }

                fun onCameraPermissionDenied() {
                    if (hasPermission) {
                        showStorageDeniedDialog(1, position,type == 1)
                    } else {
                        showStorageDeniedDialog(2, position,type == 1)
                    }
                }

                fun onTimeout() {
                  startActivity(Intent(this@DMHomeCameraActivity,DMUpgradVipActivity::class.java))
                }

            })

            it.show()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.dm_activity_simple_camera
    }

    override fun onCaptureReady() {
        // The countdown listener is assigned only here.
        setupCountdownListener()
    }

    /**
     * Branches on jigsawModel: 0 is the single picture, and 1 to 6 pick the overlay layouts. Any
     * other value changes nothing. Every branch except 0 resets currentStep to 0 and needs
     * cameraOverlay set, or the !! throws.
     */
    fun applyStepLayout() {
        when (jigsawModel) {
            0 -> {
                // Resets the single result image.
                BackgroundImageHelper.applyDefault(findCachedViewById(R.id.home_camera_image_show) as ImageView,0)
            }
            1 -> {
                currentStep = 0
                BackgroundImageHelper.applyDefault(cameraOverlay!!.findViewById(R.id.two_img_top),0)
                BackgroundImageHelper.applyDefault(cameraOverlay!!.findViewById(R.id.two_img_bottom),0)
                // Each grid branch puts the preview back at the first cell's position with a zero
                // top margin; width and height are left for showCapturedPhoto to set on the next
                // shot.
                cameraLayoutParams?.gravity = Gravity.TOP
                cameraLayoutParams?.topMargin = 0
            }
            2 -> {
                currentStep = 0
                BackgroundImageHelper.applyDefault(cameraOverlay!!.findViewById(R.id.four_img_left_top),0)
                BackgroundImageHelper.applyDefault(cameraOverlay!!.findViewById(R.id.four_img_right_top),0)
                BackgroundImageHelper.applyDefault(cameraOverlay!!.findViewById(R.id.four_img_left_bottom),0)
                BackgroundImageHelper.applyDefault(cameraOverlay!!.findViewById(R.id.four_img_right_bottom),0)
                cameraLayoutParams?.gravity = Gravity.START or Gravity.TOP
                cameraLayoutParams?.topMargin = 0
            }
            3 -> {
                currentStep = 0
                BackgroundImageHelper.applyDefault(cameraOverlay!!.findViewById(R.id.left_tow_right_one_img_left_top),0)
                BackgroundImageHelper.applyDefault(cameraOverlay!!.findViewById(R.id.left_tow_right_one_right_top),0)
                cameraLayoutParams?.gravity = Gravity.START
                cameraLayoutParams?.topMargin = 0
            }
            4 -> {
                currentStep = 0
                BackgroundImageHelper.applyDefault(cameraOverlay!!.findViewById(R.id.left_one_right_tow_img_bottom_top1),0)
                BackgroundImageHelper.applyDefault(cameraOverlay!!.findViewById(R.id.left_one_right_tow_img_bottom_top2),0)
                BackgroundImageHelper.applyDefault(cameraOverlay!!.findViewById(R.id.left_one_right_tow_img_bottom_top3),0)

                cameraLayoutParams?.gravity = Gravity.TOP
                cameraLayoutParams?.topMargin = 0
            }
            5 -> {
                currentStep = 0
                BackgroundImageHelper.applyDefault(
                    cameraOverlay!!.findViewById(R.id.left_tow_right_one_reverse_tow1),
                    0
                )
                BackgroundImageHelper.applyDefault(
                    cameraOverlay!!.findViewById(R.id.left_tow_right_one_reverse_tow2),
                    0
                )
                BackgroundImageHelper.applyDefault(
                    cameraOverlay!!.findViewById(R.id.left_tow_right_one_reverse_tow3),
                    0
                )
                cameraLayoutParams?.gravity = Gravity.TOP
                cameraLayoutParams?.topMargin = 0
                // Template 5 also restores the full-width, half-height size, since its shots
                // shrank the preview to half width.
                cameraLayoutParams?.width = previewSize.width
                cameraLayoutParams?.height = previewSize.height / 2
                (findCachedViewById(R.id.home_camera_previewView) as PreviewView).layoutParams = cameraLayoutParams
            }
            6 -> {
                currentStep = 0
                BackgroundImageHelper.applyDefault(cameraOverlay!!.findViewById(R.id.six_left_top1),0)
                BackgroundImageHelper.applyDefault(cameraOverlay!!.findViewById(R.id.six_left_top2),0)
                BackgroundImageHelper.applyDefault(cameraOverlay!!.findViewById(R.id.six_left_top3),0)
                BackgroundImageHelper.applyDefault(cameraOverlay!!.findViewById(R.id.six_left_top4),0)
                BackgroundImageHelper.applyDefault(cameraOverlay!!.findViewById(R.id.six_left_top5),0)
                BackgroundImageHelper.applyDefault(cameraOverlay!!.findViewById(R.id.six_left_top6),0)
                cameraLayoutParams?.gravity = Gravity.START or Gravity.TOP
                cameraLayoutParams?.topMargin = 0
            }
        }
    }

    @SuppressLint("NewApi")
    fun requestAllFilesAccess(requestCode: Int = 1001, callback: (() -> Unit)?) {
        when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.R -> {
                if (!Environment.isExternalStorageManager()) {
                    // On this path callback is not invoked. Confirming the dialog hands
                    // requestCode to onManageStorageConfirmed instead.
                    AlertDialog.Builder(this)
                        .setMessage("本程序需要您同意允许访问所有文件权限")
                        .setPositiveButton("确定") { d, w ->
                            onManageStorageConfirmed(requestCode, d, w)
                        }
                        .show()
                } else {
                    // Access is already granted, so the action runs immediately.
                    callback?.invoke()
                }
            }

            else -> {
                // Below Android 11 there is no all-files step, so the action runs at once.
                callback?.invoke()
            }
        }
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    fun saveBitmapToGallery(context: Activity, albumName: String, bitmap: Bitmap) {
        // The name differs for saves made in different milliseconds.
        val fileName = "IMG_${System.currentTimeMillis()}.jpg"

        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
            put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
            // RELATIVE_PATH puts the file in a DCIM subfolder named after the app.
            put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/$albumName")
        }

        val resolver = context.contentResolver
        // Uses the external volume when storage is mounted and the internal one otherwise; a null
        // insert returns without writing.
        val uri = if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
        } else {
            resolver.insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI, values)
        } ?: return

        try {
            val out = resolver.openOutputStream(uri)
            // Encoded as JPEG at quality 100.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
            out?.flush()
            out?.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    // Looks up a view by id once and keeps it for later calls.
    fun findCachedViewById(id: Int): View? {
        var view = viewCache[id]
        // A miss is not cached, so an id whose view is absent is looked up again on the next call.
        if (view == null) {
            view = findViewById(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }
}
