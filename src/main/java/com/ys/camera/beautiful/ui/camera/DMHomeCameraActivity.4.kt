package com.ys.camera.beautiful.ui.camera

import android.hardware.display.DisplayManager
import android.net.Uri
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.view.PreviewView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.ys.camera.beautiful.R
import com.ys.camera.beautiful.ui.base.BaseDMHomeCameraActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.io.File
import java.text.SimpleDateFormat
import java.util.concurrent.ExecutorService
import library.common.util.storage.sp.SpHelper
import widget.countdown.timer.AppModules
import widget.countdown.timer.MMDataSource

class DMHomeCameraActivity : BaseDMHomeCameraActivity() {

    lateinit var preview: Preview
    lateinit var photoUri: Uri
    lateinit var cameraSelector: CameraSelector
    var imageCapture: ImageCapture? = null
    lateinit var cameraExecutor: ExecutorService
    var isCapturing: Boolean = false
    lateinit var countdownTimer: MMDataSource
    lateinit var countdownJob: Job

    // ========== 倒计时与拍照 ==========

    fun startCountdown() {
        // This only installs the listener. Nothing here starts the timer.
        countdownTimer.listener = object : AppModules {
            override fun onTick(millisUntilFinished: Long) {
                findViewById<TextView>(R.id.home_camera_chronometer).visibility = View.VISIBLE
                // Integer division truncates, so 2999 ms left shows "2" and the final second shows
                // "0".
                findViewById<TextView>(R.id.home_camera_chronometer).text =
                    (millisUntilFinished / 1000).toString()
            }

            override fun onFinish() {
                findViewById<TextView>(R.id.home_camera_chronometer).visibility = View.GONE
                // The capture step runs on the main dispatcher once the countdown ends. Each
                // finish replaces countdownJob with the new job.
                countdownJob = CoroutineScope(Dispatchers.Main).launch {
                    saveAfterCountdown()
                }
            }

            override fun onCancel() {}
        }
    }

    /**
     * Resolved on first read. That read must come after the activity has a base context.
     */
    val displayManager by lazy { getSystemService(DISPLAY_SERVICE) as DisplayManager }

    fun takePhoto() {
        // Throws while imageCapture is still null, before any capture setup has happened.
        val imageCapture = imageCapture ?: throw IllegalStateException("Camera initialization failed.")

        val metadata = ImageCapture.Metadata()
        // The same "camera_mirror" key has a different default for each lens. With nothing stored,
        // back-camera shots are saved unflipped and front-camera shots are saved flipped
        // horizontally. Storing true turns the flip off for the front lens, and storing false
        // turns it on for the back lens.
        metadata.isReversedHorizontal = if (cameraSelector == CameraSelector.DEFAULT_BACK_CAMERA) {
            !SpHelper.getInstance().getBoolean("camera_mirror", true)
        }else{
            !SpHelper.getInstance().getBoolean("camera_mirror",false)
        }

        // Millisecond timestamps give each capture its own name unless two captures fall in the
        // same millisecond. The formatter uses the default locale.
        val name = SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS")
        val dir = externalCacheDir
        // Without an external cache directory the method returns quietly. No capture is taken, no
        // callback runs and the screen does not change.
        if (dir == null || !dir.exists() || !dir.isDirectory) {
            return
        }
        val filePath = dir.absolutePath + String.format(
            "/%s.jpg", name.format(System.currentTimeMillis())
        )
        val file = File(filePath)
        // The result of createNewFile is ignored. The exists check accepts a newly created file
        // and also one that already had this name.
        file.createNewFile()
        if (!file.exists()) {
            return
        }

        val outputOptions = ImageCapture.OutputFileOptions.Builder(file).setMetadata(metadata).build()
        // The callbacks run on cameraExecutor, not the main thread, so every view change below
        // goes through runOnUiThread.
        imageCapture.takePicture(
            outputOptions,
            cameraExecutor,
            object : ImageCapture.OnImageSavedCallback {
                // A failed capture is only logged. The screen, currentStep and the empty file
                // created above stay as they were.
                override fun onError(exception: ImageCaptureException) {
                    exception.printStackTrace()
                }

                override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
                    // Falls back to the file's own URI when no saved URI is reported.
                    photoUri = outputFileResults.savedUri ?: Uri.fromFile(file)
                    runOnUiThread {
                        // 隐藏预览相关控件，准备显示结果
                        findViewById<LinearLayout>(R.id.home_camera_left_all).visibility = View.GONE
                        findViewById<ConstraintLayout>(R.id.home_camera_preview_all).visibility = View.GONE

                        // 按所选版式把照片放入当前格，并把预览移到下一格
                        when (getSelectedPreset()) {
                            // Single-shot preset. The photo fills the whole result view, and the
                            // camera controls give way to return and upload.
                            0 -> {
                                setDisplayState(1)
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
                            1 -> {
                                setDisplayState(3)
                                // The cell size is set once, before the step branch, because every
                                // cell in this preset has the same size.
                                cameraLayoutParams?.width = getPreviewSize().width
                                cameraLayoutParams?.height = getPreviewSize().height / 2

                                findViewById<RelativeLayout>(R.id.home_camera_complete_all).visibility = View.VISIBLE
                                findViewById<ImageView>(R.id.home_camera_image_return).visibility = View.VISIBLE

                                // Multi-cell presets keep currentStep as the index of the cell the
                                // next photo fills. Each capture loads the photo into that cell
                                // and moves the preview over the next cell. The last cell resets
                                // currentStep to 0 and parks the preview back on the first cell
                                // for another round. A step outside this preset's range matches no
                                // branch, so the photo is placed nowhere and the preview does not
                                // move.
                                when (currentStep) {
                                    0 -> {
                                        currentStep = 1
                                        // Two stacked rows. The second cell starts half the
                                        // preview height down, so a height of 1920 px gives a 960
                                        // px margin.
                                        cameraLayoutParams?.topMargin = getPreviewSize().height / 2
                                        // Cell views are looked up by numeric id inside the
                                        // preview container. A null container or a missing id
                                        // makes the cast throw.
                                        Glide.with(this@DMHomeCameraActivity).load(photoUri).into(getPreviewContainer()?.findViewById(2131232971) as ImageView)
                                        findViewById<ImageView>(R.id.home_camera_image_mine).visibility = View.GONE
                                        findViewById<ImageView>(R.id.home_camera_image_proportion).visibility = View.GONE
                                        // Switch stays available between shots. Upload appears
                                        // only once every cell is filled.
                                        findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
                                        findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE
                                    }
                                    1 -> {
                                        currentStep = 0
                                        Glide.with(this@DMHomeCameraActivity).load(photoUri).into(getPreviewContainer()?.findViewById(2131232972) as ImageView)
                                        findViewById<ImageView>(R.id.home_camera_image_mine).visibility = View.GONE
                                        findViewById<ImageView>(R.id.home_camera_image_proportion).visibility = View.GONE
                                        findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.GONE
                                        findViewById<ImageView>(R.id.home_camera_image_take_picture).visibility = View.GONE
                                        findViewById<PreviewView>(R.id.home_camera_previewView).visibility = View.GONE
                                        // Last cell: the preview and shutter are hidden, upload is
                                        // shown, and the preview is parked on the first cell
                                        // again.
                                        findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.VISIBLE
                                        cameraLayoutParams?.gravity = Gravity.TOP
                                        cameraLayoutParams?.topMargin = 0
                                    }
                                }
                            }
                            2 -> {
                                setDisplayState(3)
                                cameraLayoutParams?.width = getPreviewSize().width / 2
                                cameraLayoutParams?.height = getPreviewSize().height / 2

                                findViewById<RelativeLayout>(R.id.home_camera_complete_all).visibility = View.VISIBLE
                                findViewById<ImageView>(R.id.home_camera_image_return).visibility = View.VISIBLE

                                // Two by two grid, filled top-left, top-right, bottom-left,
                                // bottom-right. Step 0 only changes gravity, so it relies on
                                // topMargin still being 0 from the previous reset.
                                when (currentStep) {
                                    0 -> {
                                        currentStep = 1
                                        // The second cell is top-right. The width and height set
                                        // above already make it one quarter of the preview.
                                        cameraLayoutParams?.gravity = Gravity.TOP or Gravity.END
                                        Glide.with(this@DMHomeCameraActivity).load(photoUri).into(getPreviewContainer()?.findViewById(2131232984) as ImageView)
                                        findViewById<ImageView>(R.id.home_camera_image_mine).visibility = View.GONE
                                        findViewById<ImageView>(R.id.home_camera_image_proportion).visibility = View.GONE
                                        findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
                                        findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE
                                    }
                                    1 -> {
                                        currentStep = 2
                                        cameraLayoutParams?.topMargin = getPreviewSize().height / 2
                                        cameraLayoutParams?.gravity = Gravity.START
                                        Glide.with(this@DMHomeCameraActivity).load(photoUri).into(getPreviewContainer()?.findViewById(2131232985) as ImageView)
                                        findViewById<ImageView>(R.id.home_camera_image_mine).visibility = View.GONE
                                        findViewById<ImageView>(R.id.home_camera_image_proportion).visibility = View.GONE
                                        findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
                                        findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE
                                    }
                                    2 -> {
                                        currentStep = 3
                                        cameraLayoutParams?.topMargin = getPreviewSize().height / 2
                                        cameraLayoutParams?.gravity = Gravity.END
                                        Glide.with(this@DMHomeCameraActivity).load(photoUri).into(getPreviewContainer()?.findViewById(2131232986) as ImageView)
                                        findViewById<ImageView>(R.id.home_camera_image_mine).visibility = View.GONE
                                        findViewById<ImageView>(R.id.home_camera_image_proportion).visibility = View.GONE
                                        findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
                                        findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE
                                    }
                                    3 -> {
                                        currentStep = 0
                                        Glide.with(this@DMHomeCameraActivity).load(photoUri).into(getPreviewContainer()?.findViewById(2131232987) as ImageView)
                                        findViewById<ImageView>(R.id.home_camera_image_mine).visibility = View.GONE
                                        findViewById<ImageView>(R.id.home_camera_image_proportion).visibility = View.GONE
                                        findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.GONE
                                        findViewById<ImageView>(R.id.home_camera_image_take_picture).visibility = View.GONE
                                        findViewById<PreviewView>(R.id.home_camera_previewView).visibility = View.GONE
                                        findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.VISIBLE
                                        // The last cell resets the preview to top-start with no
                                        // margin, which is what step 0 relies on.
                                        cameraLayoutParams?.gravity = Gravity.TOP or Gravity.START
                                        cameraLayoutParams?.topMargin = 0
                                    }
                                }
                            }
                            3 -> {
                                setDisplayState(3)
                                cameraLayoutParams?.width = getPreviewSize().width / 2
                                cameraLayoutParams?.height = getPreviewSize().height

                                findViewById<RelativeLayout>(R.id.home_camera_complete_all).visibility = View.VISIBLE
                                findViewById<ImageView>(R.id.home_camera_image_return).visibility = View.VISIBLE

                                // Two side-by-side full-height columns. The first cell is on the
                                // start side and the second is on the end side.
                                when (currentStep) {
                                    0 -> {
                                        currentStep = 1
                                        // The second column takes the end side, using the size set
                                        // above.
                                        cameraLayoutParams?.gravity = Gravity.END
                                        Glide.with(this@DMHomeCameraActivity).load(photoUri).into(getPreviewContainer()?.findViewById(2131232981) as ImageView)
                                        findViewById<ImageView>(R.id.home_camera_image_mine).visibility = View.GONE
                                        findViewById<ImageView>(R.id.home_camera_image_proportion).visibility = View.GONE
                                        findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
                                        findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE
                                    }
                                    1 -> {
                                        currentStep = 0
                                        Glide.with(this@DMHomeCameraActivity).load(photoUri).into(getPreviewContainer()?.findViewById(2131232982) as ImageView)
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
                            4 -> {
                                setDisplayState(3)
                                cameraLayoutParams?.width = getPreviewSize().width
                                cameraLayoutParams?.height = getPreviewSize().height / 3

                                findViewById<RelativeLayout>(R.id.home_camera_complete_all).visibility = View.VISIBLE
                                findViewById<ImageView>(R.id.home_camera_image_return).visibility = View.VISIBLE

                                // Three stacked full-width rows. The margin moves down a third at
                                // a time: 1920 px gives 640 and then 1280.
                                when (currentStep) {
                                    0 -> {
                                        currentStep = 1
                                        cameraLayoutParams?.topMargin = getPreviewSize().height / 3
                                        Glide.with(this@DMHomeCameraActivity).load(photoUri).into(getPreviewContainer()?.findViewById(2131232967) as ImageView)
                                        findViewById<ImageView>(R.id.home_camera_image_mine).visibility = View.GONE
                                        findViewById<ImageView>(R.id.home_camera_image_proportion).visibility = View.GONE
                                        findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
                                        findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE
                                    }
                                    1 -> {
                                        currentStep = 2
                                        // The height is divided before it is multiplied, so the
                                        // margin is a whole number of truncated thirds. A height
                                        // of 1000 gives 333 and then 666, which lines up with the
                                        // 333 cell height.
                                        cameraLayoutParams?.topMargin = getPreviewSize().height / 3 * 2
                                        Glide.with(this@DMHomeCameraActivity).load(photoUri).into(getPreviewContainer()?.findViewById(2131232968) as ImageView)
                                        findViewById<ImageView>(R.id.home_camera_image_mine).visibility = View.GONE
                                        findViewById<ImageView>(R.id.home_camera_image_proportion).visibility = View.GONE
                                        findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
                                        findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE
                                        // The third row keeps full width. START gravity keeps the
                                        // preview anchored to the start edge at the bottom row.
                                        cameraLayoutParams?.gravity = Gravity.START
                                    }
                                    2 -> {
                                        currentStep = 0
                                        Glide.with(this@DMHomeCameraActivity).load(photoUri).into(getPreviewContainer()?.findViewById(2131232969) as ImageView)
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
                            5 -> {
                                setDisplayState(3)
                                findViewById<RelativeLayout>(R.id.home_camera_complete_all).visibility = View.VISIBLE
                                findViewById<ImageView>(R.id.home_camera_image_return).visibility = View.VISIBLE

                                // This preset mixes cell sizes. The first cell is a full-width top
                                // half and the two bottom cells are half width. So the size is set
                                // again in each step and the params are reassigned to the preview
                                // view, instead of being set once before the branch.
                                when (currentStep) {
                                    0 -> {
                                        cameraLayoutParams?.width = getPreviewSize().width / 2
                                        cameraLayoutParams?.height = getPreviewSize().height / 2
                                        findViewById<PreviewView>(R.id.home_camera_previewView).layoutParams = cameraLayoutParams
                                        currentStep = 1
                                        // The second cell is the bottom-left half-width cell, half
                                        // the preview height down.
                                        cameraLayoutParams?.gravity = Gravity.START
                                        cameraLayoutParams?.topMargin = getPreviewSize().height / 2
                                        Glide.with(this@DMHomeCameraActivity).load(photoUri).into(getPreviewContainer()?.findViewById(2131232963) as ImageView)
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
                                        // The third cell is the bottom-right half-width cell, at
                                        // the same height as the second.
                                        cameraLayoutParams?.gravity = Gravity.END
                                        cameraLayoutParams?.topMargin = getPreviewSize().height / 2
                                        Glide.with(this@DMHomeCameraActivity).load(photoUri).into(getPreviewContainer()?.findViewById(2131232964) as ImageView)
                                        findViewById<ImageView>(R.id.home_camera_image_mine).visibility = View.GONE
                                        findViewById<ImageView>(R.id.home_camera_image_proportion).visibility = View.GONE
                                        findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
                                        findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE
                                    }
                                    2 -> {
                                        currentStep = 0
                                        Glide.with(this@DMHomeCameraActivity).load(photoUri).into(getPreviewContainer()?.findViewById(2131232965) as ImageView)
                                        findViewById<ImageView>(R.id.home_camera_image_mine).visibility = View.GONE
                                        findViewById<ImageView>(R.id.home_camera_image_proportion).visibility = View.GONE
                                        findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.GONE
                                        findViewById<ImageView>(R.id.home_camera_image_take_picture).visibility = View.GONE
                                        findViewById<PreviewView>(R.id.home_camera_previewView).visibility = View.GONE
                                        findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.VISIBLE
                                        cameraLayoutParams?.gravity = Gravity.TOP
                                        cameraLayoutParams?.topMargin = 0
                                        // After the last cell the preview goes back to the
                                        // full-width top half, so its size is reset here along
                                        // with its position.
                                        cameraLayoutParams?.width = getPreviewSize().width
                                        cameraLayoutParams?.height = getPreviewSize().height / 2
                                        findViewById<PreviewView>(R.id.home_camera_previewView).layoutParams = cameraLayoutParams
                                    }
                                }
                            }
                            6 -> {
                                setDisplayState(3)
                                cameraLayoutParams?.width = getPreviewSize().width / 2
                                cameraLayoutParams?.height = getPreviewSize().height / 3

                                findViewById<RelativeLayout>(R.id.home_camera_complete_all).visibility = View.VISIBLE
                                findViewById<ImageView>(R.id.home_camera_image_return).visibility = View.VISIBLE

                                // Three rows of two cells, filled left to right and top to bottom.
                                // The margin steps by a third of the height: 1920 px gives 640 and
                                // then 1280.
                                when (currentStep) {
                                    0 -> {
                                        currentStep = 1
                                        // The second cell is top-right in the first row of this
                                        // three-by-two grid.
                                        cameraLayoutParams?.gravity = Gravity.TOP or Gravity.END
                                        Glide.with(this@DMHomeCameraActivity).load(photoUri).into(getPreviewContainer()?.findViewById(2131232974) as ImageView)
                                        findViewById<ImageView>(R.id.home_camera_image_mine).visibility = View.GONE
                                        findViewById<ImageView>(R.id.home_camera_image_proportion).visibility = View.GONE
                                        findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
                                        findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE
                                    }
                                    1 -> {
                                        currentStep = 2
                                        cameraLayoutParams?.topMargin = getPreviewSize().height / 3
                                        cameraLayoutParams?.gravity = Gravity.START
                                        Glide.with(this@DMHomeCameraActivity).load(photoUri).into(getPreviewContainer()?.findViewById(2131232975) as ImageView)
                                        findViewById<ImageView>(R.id.home_camera_image_mine).visibility = View.GONE
                                        findViewById<ImageView>(R.id.home_camera_image_proportion).visibility = View.GONE
                                        findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
                                        findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE
                                    }
                                    2 -> {
                                        currentStep = 3
                                        cameraLayoutParams?.topMargin = getPreviewSize().height / 3
                                        cameraLayoutParams?.gravity = Gravity.END
                                        Glide.with(this@DMHomeCameraActivity).load(photoUri).into(getPreviewContainer()?.findViewById(2131232976) as ImageView)
                                        findViewById<ImageView>(R.id.home_camera_image_mine).visibility = View.GONE
                                        findViewById<ImageView>(R.id.home_camera_image_proportion).visibility = View.GONE
                                        findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
                                        findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE
                                    }
                                    3 -> {
                                        currentStep = 4
                                        cameraLayoutParams?.topMargin = getPreviewSize().height / 3 * 2
                                        cameraLayoutParams?.gravity = Gravity.START
                                        Glide.with(this@DMHomeCameraActivity).load(photoUri).into(getPreviewContainer()?.findViewById(2131232977) as ImageView)
                                        findViewById<ImageView>(R.id.home_camera_image_mine).visibility = View.GONE
                                        findViewById<ImageView>(R.id.home_camera_image_proportion).visibility = View.GONE
                                        findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
                                        findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE
                                    }
                                    4 -> {
                                        currentStep = 5
                                        cameraLayoutParams?.topMargin = getPreviewSize().height / 3 * 2
                                        cameraLayoutParams?.gravity = Gravity.END
                                        Glide.with(this@DMHomeCameraActivity).load(photoUri).into(getPreviewContainer()?.findViewById(2131232978) as ImageView)
                                        findViewById<ImageView>(R.id.home_camera_image_mine).visibility = View.GONE
                                        findViewById<ImageView>(R.id.home_camera_image_proportion).visibility = View.GONE
                                        findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
                                        findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE
                                    }
                                    5 -> {
                                        currentStep = 0
                                        Glide.with(this@DMHomeCameraActivity).load(photoUri).into(getPreviewContainer()?.findViewById(2131232979) as ImageView)
                                        findViewById<ImageView>(R.id.home_camera_image_mine).visibility = View.GONE
                                        findViewById<ImageView>(R.id.home_camera_image_proportion).visibility = View.GONE
                                        findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.GONE
                                        findViewById<ImageView>(R.id.home_camera_image_take_picture).visibility = View.GONE
                                        findViewById<PreviewView>(R.id.home_camera_previewView).visibility = View.GONE
                                        findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.VISIBLE
                                        // The last cell resets the preview to top-start with no
                                        // margin, which is where the first cell of the next round
                                        // sits.
                                        cameraLayoutParams?.gravity = Gravity.TOP or Gravity.START
                                        cameraLayoutParams?.topMargin = 0
                                    }
                                }
                            }
                        }
                    }
                }
            }
        )
    }

}
