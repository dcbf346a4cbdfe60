package com.ys.camera.beautiful.ui.camera

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.net.toUri

import com.lorretec.core.CoreManager
import com.lorretec.support.utils.LuckBuilder
import com.lorretec.utilcode.CoreAppActivityUtil
import com.bumptech.glide.Glide
import com.ys.camera.beautiful.R
import com.ys.camera.beautiful.ui.base.BaseDMHomeCameraActivity
import com.ys.camera.beautiful.ui.splash.SplashActivityZs

import java.io.File
import java.util.concurrent.ExecutorService

import app.ui.common.view.dialog.PermissionTipDialog
import com.support.common.base.dialog.PalacePalette
import com.support.common.base.dialog.LoadingDialog
import com.support.common.base.util.MediaPathUtil
import com.support.common.base.util.SpUtil
import com.support.common.base.util.ToastUtil
import com.permission.rx.PermissionRequester
import camera.control.CameraController

class DMHomeCameraActivity : BaseDMHomeCameraActivity() {
    private var permissionDialog: PermissionTipDialog? = null
    private var progressDialog: LoadingDialog? = null

    private val handler: Handler = Handler(Looper.getMainLooper())
    private lateinit var cameraExecutor: ExecutorService

    private var cameraProvider: ProcessCameraProvider? = null
    private var photoUri: Uri? = null
    private var cameraController: CameraController? = null
    private var overlayView: View? = null
    private var selectedIndex = 0
    private var isCapturing = false
    private var timerSeconds = 0
    private var cameraMode = 0
    private var previewRatio = 0.0

    private var preview: Preview? = null
    private var imageCapture: ImageCapture? = null
    private var imageSaver: PalacePalette? = null

    private var menuDialog: PermissionTipDialog? = null
    private var isPreviewHidden = false

    private var cameraSelector: CameraSelector = CameraSelector.DEFAULT_BACK_CAMERA
    /**
     * The public DCIM root is resolved on first access and reused afterwards.
     */
    val photoDirectory: String by lazy {
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).absolutePath
    }


    fun showProgressDialog(applyMode: Int, requestMode: Int, withAd: Boolean) {
        // Each call builds a fresh dialog and replaces the field, so the callback carries this
        // call's modes.
        progressDialog = LoadingDialog(this@DMHomeCameraActivity, 1).also {
            it.setOnModeApplied(ApplyModeCallback(applyMode, this, requestMode, withAd))
        }
        progressDialog!!.show()
    }

    fun takePhoto(position: Int) {
        // This fails fast when called before the capture use case has been bound.
        val imageCapture =
            imageCapture ?: throw IllegalStateException("Camera initialization failed.")
        val metadata = ImageCapture.Metadata().apply {
            // The stored "camera_mirror" default depends on the lens: true for the back camera and
            // false for the front. The saved image is flipped horizontally only when the stored
            // value is false, since the flag is its negation.
            if (cameraSelector == CameraSelector.DEFAULT_BACK_CAMERA) {
                isReversedHorizontal =
                    !SpUtil.getInstance().getBoolean("camera_mirror", true)
            } else {
                // Default for front camera
                isReversedHorizontal =
                    !SpUtil.getInstance().getBoolean("camera_mirror", false)
            }
        }

        // Creates the DCIM directory and any missing parents before CameraX writes the file.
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
                // A failed shot only prints the trace. If it was the last position, the reset and
                // toast above never run for this series.
                override fun onError(exception: ImageCaptureException) {
                    exception.printStackTrace()
                }

                // CameraX calls this on cameraExecutor rather than the main thread. For that
                // reason every view change below is posted through runOnUiThread.
                override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
                    // The Glide load and the media-scan broadcast below read the photoUri field
                    // rather than this result. They therefore depend on what onPhotoSaved leaves
                    // there.
                    onPhotoSaved(outputFileResults.savedUri ?: photoFile.toUri())

                    runOnUiThread {
                        findViewById<PreviewView>(R.id.home_camera_previewView).visibility =
                                View.INVISIBLE
                        Glide.with(this@DMHomeCameraActivity).load(photoUri)
                            .into(findViewById<ImageView>(R.id.home_camera_image_show))
                    }

                    sendBroadcast(
                        Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            "file://${MediaPathUtil.getRealPath(this@DMHomeCameraActivity, photoUri)}".toUri()
                        )
                    )

                    // Only the last shot of a series resets the capture UI and shows the saved
                    // toast. With a total of 4, positions 0 to 2 only save, and position 3
                    // finishes.
                    if (position == getPhotoTotal() - 1) {
                        runOnUiThread {
                            resetCaptureUi()
                            ToastUtil.showToast("已保存到相册")
                            showSavedFeedback()
                        }
                    }
                }
            })
    }


    fun switchCamera() {
        // This toggles only between the default back and front lenses. The new selector takes
        // effect only when the use cases are rebound, and takePhoto's mirror default follows it.
        this.cameraSelector =
            if (cameraSelector == CameraSelector.DEFAULT_BACK_CAMERA) CameraSelector.DEFAULT_FRONT_CAMERA
            else CameraSelector.DEFAULT_BACK_CAMERA
        //挂载
        bindCameraUseCases()
    }

    @SuppressLint("CheckResult")
    fun checkStoragePermission(position: Int, withAd: Boolean) {
        // The dialog is built once and reused. The listener is replaced on each call so it
        // captures this call's position and withAd.
        if (permissionDialog == null) {
            permissionDialog = PermissionTipDialog(this, 2)
        }
        permissionDialog!!.setListener(
            object : PermissionTipDialog.ConfirmCallback {
                override fun onConfirm() {
                    PermissionRequester(this@DMHomeCameraActivity).request(*permissionTitles)
                        .subscribe {
                            // The palace position is stored whatever the permission result is.
                            this@DMHomeCameraActivity.setCurrentPalace(position)
                            if (it.granted) {
                                this@DMHomeCameraActivity.startCameraSession()
                            } else {
                                // A denial that can still show a rationale goes to mode 1. A
                                // denial that can no longer show one goes to mode 2.
                                if (it.shouldShowRationale) {
                                    enterPalaceMode(1, position, withAd)
                                } else {
                                    enterPalaceMode(2, position, withAd)
                                }
                            }
                        }
                }
            }
        )
        permissionDialog!!.show()
    }

    fun setupPalacePalette() {
        imageSaver = PalacePalette(this).also {
            it.setOnPaletteSelected(object : PalacePalette.OnPaletteSelectedListener {
                @SuppressLint("UseCompatLoadingForDrawables")
                override fun onSelected(index: Int) {
                    // The shared state and icon refresh run first, so the drawable chosen below is
                    // applied after them.
                    this@DMHomeCameraActivity.updatePaletteState(index)

                    refreshPaletteIcon()

                    // Indices 1 to 6 each give home_camera_image_palaces its own top drawable. Any
                    // other index leaves the current icon in place.
                    when (index) {
                        1 -> {
                            var drawable = resources.getDrawable(
                                2131492947, null
                            )
                            // setCompoundDrawables uses the drawable's existing bounds, so without
                            // setBounds the icon would have empty bounds and not be drawn.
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
        // Does nothing when the splash activity is not tracked or is already finishing.
        var activity = CoreAppActivityUtil.getInstance().getActivity(SplashActivityZs::class.java)
        if (activity != null && !activity.isFinishing) {
            activity.finish()
        }
    }

    fun getPhotoUri(): Uri? {
        return photoUri
    }

    fun getScreenWidth(): Int {
        // Reads the size of the default display as reported to this window.
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)
        return metrics.widthPixels
    }

    fun showMainControls() {
        findViewById<ImageView>(R.id.home_camera_image_mine).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.home_camera_image_proportion).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.home_camera_image_mine).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.home_camera_image_proportion).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.home_camera_left_all).visibility = View.VISIBLE
        findViewById<PreviewView>(R.id.home_camera_previewView).visibility = View.VISIBLE
        findViewById<TextView>(R.id.home_camera_chronometer).visibility = View.GONE
        // isPreviewHidden keeps the preview panel gone even while the other controls are shown
        // again.
        if (isPreviewHidden) {
            findViewById<ConstraintLayout>(R.id.home_camera_preview_all).visibility = View.GONE
        } else {
            findViewById<ConstraintLayout>(R.id.home_camera_preview_all).visibility = View.VISIBLE
        }
        findViewById<ImageView>(R.id.home_camera_image_take_picture).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.home_camera_complete_all).visibility = View.GONE
        // The continuous-shooting tip appears only for cameraMode values above 1.
        if (cameraMode > 1) {
            findViewById<LinearLayout>(R.id.home_camera_tip_continuous).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.home_camera_tip_continuous).visibility = View.GONE
        }
        findViewById<ImageView>(R.id.home_camera_image_cancel).visibility = View.GONE
    }

    fun getScreenHeight(): Int {
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)
        return metrics.heightPixels
    }

    fun showLuckAd(page: Int, isShowAd: Boolean, type: Int) {
        // The ad opens only when all three checks pass. Otherwise the page opens directly, with no
        // ad.
        if (!CoreManager.getCoreAllIsShow() || !CoreManager.isCoreTagApp() || !isShowAd) {
            openPage(page)
        } else {
            LuckBuilder.Builder(
                this, if (CoreManager.getCoreAppLuckSource() == 7) {
                    null
                } else {
                    CoreManager.findCoreEntryByPositionId(CoreManager.decode(CoreManager.LUCK_FULLVIDEO))
                }
            ).addPreload(true).addLuckResultListener(LuckResultListener(page, this)).builder()
                .start()
        }
    }
}
