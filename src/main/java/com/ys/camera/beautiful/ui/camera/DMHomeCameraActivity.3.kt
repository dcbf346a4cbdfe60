package com.ys.camera.beautiful.ui.camera

import android.net.Uri
import android.util.Size
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.camera.core.ImageCapture
import androidx.camera.core.Preview
import androidx.camera.view.PreviewView

import com.lorretec.core.CoreManager
import com.ys.camera.beautiful.R
import com.ys.camera.beautiful.ui.base.BaseDMHomeCameraActivity

import common.lib.core.core.dialog.PermissionDialog
import common.lib.core.core.util.PrefsHelper
import ext.core.core.setViewVisibility

open class DMHomeCameraActivity : BaseDMHomeCameraActivity() {
    /**
     * This selects the frame mode used by applyFrameLayout, 0 to 6. Any other value only makes the
     * image view visible and leaves the sizes unchanged.
     */
    var facingState = 0
    var photoUri: Uri? = null
    var cameraSettings: PermissionDialog? = null
    var imageCapture: ImageCapture? = null
    var preview: Preview? = null
    var cameraOverlay: View? = null
    var previewLayoutParams: FrameLayout.LayoutParams? = null
    var currentIndex = 0
    /**
     * This must be assigned before applyFrameLayout runs, or reading it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var previewSize: Size

    fun handleHomeFunc(id: Int) {
        // The dialog path runs only when both CoreManager checks pass. Otherwise the function goes
        // straight to showLuckAd with false.
        if (CoreManager.getCoreAllIsShow() && CoreManager.isCoreTagApp()){
            // The key includes the id, so each home function keeps its own stored value. A
            // positive value skips the dialog and calls showLuckAd with the extra argument 1.
            val homeOffTime = PrefsHelper.getLong("home_func_off_$id")
            if(homeOffTime > 0){
                showLuckAd(id, false, 1)
            }else{
                // The dialog offers a free try only while no try has been used yet
                var tryCount = PrefsHelper.getInt("tryCount")
                // The second argument is the function id, so the dialog applies to the same
                // function that showLuckAd later receives.
                cameraSettings = PermissionDialog(this, id, false, tryCount < 1)
                cameraSettings!!.setCallback(object : PermissionDialog.Callback {
                    override fun requestPermissions() {
                        showLuckAd(id, true)
                    }

                    override fun onRetry() {
                        // This increments the captured local and saves it, so later dialogs are
                        // built with the free-try flag false. A second retry on the same dialog
                        // keeps counting up from the new value.
                        PrefsHelper.putInt("tryCount", ++tryCount)
                        showLuckAd(id, false)
                    }
                })
                cameraSettings!!.show()
            }
        }else{
            showLuckAd(id, false)
        }
    }

    // Resizes the preview and the overlay cells to match the selected frame mode
    fun applyFrameLayout() {
        val imageView = findViewById<ImageView>(R.id.home_camera_image_show)
        setViewVisibility(imageView, View.VISIBLE)
        // Every mode reuses previewLayoutParams. If it is null, the ?. writes are skipped and the
        // preview gets null layout params, so it must be set beforehand.
        when (facingState) {
            0 -> {
                val frameShow = this.findViewById<FrameLayout>(R.id.home_camera_frame_show)
                // The old overlay is cleared first so overlays from earlier mode switches do not
                // stack up in the frame.
                frameShow.removeAllViews()
                previewLayoutParams?.width = previewSize.width
                previewLayoutParams?.height = previewSize.height
                // The mutated params object is assigned back because only setting layoutParams
                // makes the view lay itself out again.
                findViewById<PreviewView>(R.id.home_camera_previewView).layoutParams =
                    previewLayoutParams
                // In mode 0 the image matches the full preview size, since there is no grid
                // overlay.
                val layoutParams = findViewById<ImageView>(R.id.home_camera_image_show).layoutParams
                layoutParams.width = previewSize.width
                layoutParams.height = previewSize.height
                findViewById<ImageView>(R.id.home_camera_image_show).layoutParams = layoutParams
            }

            1 -> {
                val frameShow = this.findViewById<FrameLayout>(R.id.home_camera_frame_show)
                frameShow.removeAllViews()
                // The overlay is inflated without a parent and added afterwards. The cell sizes
                // are then set in code instead of coming from the inflated layout.
                cameraOverlay =
                    LayoutInflater.from(this).inflate(2131427892, null)
                findViewById<FrameLayout>(R.id.home_camera_frame_show)
                    .addView(cameraOverlay)

                previewLayoutParams?.width = previewSize.width
                // The preview is shrunk to the size of one cell. For example, a 1080x1920 preview
                // becomes 1080x960, and so does each cell.
                previewLayoutParams?.height = previewSize.height / 2
                findViewById<PreviewView>(R.id.home_camera_previewView).layoutParams =
                    previewLayoutParams
                // These params assume each cell sits inside a LinearLayout.
                cameraOverlay?.findViewById<ImageView>(R.id.two_img_top)
                    ?.layoutParams = LinearLayout.LayoutParams(previewSize.width, previewSize.height / 2)
                cameraOverlay?.findViewById<ImageView>(R.id.two_img_bottom)
                    ?.layoutParams = LinearLayout.LayoutParams(previewSize.width, previewSize.height / 2)
            }

            2 -> {
                val frameShow = this.findViewById<FrameLayout>(R.id.home_camera_frame_show)
                frameShow.removeAllViews()
                cameraOverlay =
                    LayoutInflater.from(this).inflate(2131427895, null)
                findViewById<FrameLayout>(R.id.home_camera_frame_show)
                    .addView(cameraOverlay)

                // Mode 2 halves both sides: a 1080x1920 preview gives four 540x960 cells.
                previewLayoutParams?.width = previewSize.width / 2
                previewLayoutParams?.height = previewSize.height / 2
                findViewById<PreviewView>(R.id.home_camera_previewView).layoutParams =
                    previewLayoutParams
                cameraOverlay?.findViewById<ImageView>(R.id.four_img_left_top)
                    ?.layoutParams = LinearLayout.LayoutParams(previewSize.width / 2, previewSize.height / 2)
                cameraOverlay?.findViewById<ImageView>(R.id.four_img_right_top)
                    ?.layoutParams = LinearLayout.LayoutParams(previewSize.width / 2, previewSize.height / 2)
                cameraOverlay?.findViewById<ImageView>(R.id.four_img_left_bottom)
                    ?.layoutParams = LinearLayout.LayoutParams(previewSize.width / 2, previewSize.height / 2)
                cameraOverlay?.findViewById<ImageView>(R.id.four_img_right_bottom)
                    ?.layoutParams = LinearLayout.LayoutParams(previewSize.width / 2, previewSize.height / 2)
            }

            3 -> {
                val frameShow = this.findViewById<FrameLayout>(R.id.home_camera_frame_show)
                frameShow.removeAllViews()
                cameraOverlay =
                    LayoutInflater.from(this).inflate(2131427894, null)
                findViewById<FrameLayout>(R.id.home_camera_frame_show)
                    .addView(cameraOverlay)

                previewLayoutParams?.width = previewSize.width / 2
                previewLayoutParams?.height = previewSize.height
                findViewById<PreviewView>(R.id.home_camera_previewView).layoutParams =
                    previewLayoutParams
                cameraOverlay?.findViewById<ImageView>(R.id.left_tow_right_one_img_left_top)
                    ?.layoutParams = LinearLayout.LayoutParams(previewSize.width / 2, previewSize.height)
                cameraOverlay?.findViewById<ImageView>(R.id.left_tow_right_one_right_top)
                    ?.layoutParams = LinearLayout.LayoutParams(previewSize.width / 2, previewSize.height)

            }

            4 -> {
                val frameShow = this.findViewById<FrameLayout>(R.id.home_camera_frame_show)
                frameShow.removeAllViews()
                cameraOverlay =
                    LayoutInflater.from(this).inflate(2131427891, null)
                findViewById<FrameLayout>(R.id.home_camera_frame_show)
                    .addView(cameraOverlay)

                previewLayoutParams?.width = previewSize.width
                // Integer division truncates. A height of 1920 gives three 640-pixel rows, but
                // 1921 would leave 1 pixel unused.
                previewLayoutParams?.height = previewSize.height / 3
                findViewById<PreviewView>(R.id.home_camera_previewView).layoutParams =
                    previewLayoutParams
                cameraOverlay?.findViewById<ImageView>(R.id.left_one_right_tow_img_bottom_top1)
                    ?.layoutParams = LinearLayout.LayoutParams(previewSize.width, previewSize.height / 3)
                cameraOverlay?.findViewById<ImageView>(R.id.left_one_right_tow_img_bottom_top2)
                    ?.layoutParams = LinearLayout.LayoutParams(previewSize.width, previewSize.height / 3)
                cameraOverlay?.findViewById<ImageView>(R.id.left_one_right_tow_img_bottom_top3)
                    ?.layoutParams = LinearLayout.LayoutParams(previewSize.width, previewSize.height / 3)

            }

            5 -> {
                val frameShow = this.findViewById<FrameLayout>(R.id.home_camera_frame_show)
                frameShow.removeAllViews()
                cameraOverlay =
                    LayoutInflater.from(this).inflate(2131427890, null)
                findViewById<FrameLayout>(R.id.home_camera_frame_show)
                    .addView(cameraOverlay)

                previewLayoutParams?.width = previewSize.width
                previewLayoutParams?.height = previewSize.height / 2
                findViewById<PreviewView>(R.id.home_camera_previewView).layoutParams =
                    previewLayoutParams
                // The first cell spans the full width and the next two take half each. All three
                // are half the preview's height.
                cameraOverlay?.findViewById<ImageView>(R.id.left_tow_right_one_reverse_tow1)
                    ?.layoutParams = LinearLayout.LayoutParams(previewSize.width, previewSize.height / 2)
                cameraOverlay?.findViewById<ImageView>(R.id.left_tow_right_one_reverse_tow2)
                    ?.layoutParams = LinearLayout.LayoutParams(previewSize.width / 2, previewSize.height / 2)
                cameraOverlay?.findViewById<ImageView>(R.id.left_tow_right_one_reverse_tow3)
                    ?.layoutParams = LinearLayout.LayoutParams(previewSize.width / 2, previewSize.height / 2)
            }

            6 -> {
                val frameShow = this.findViewById<FrameLayout>(R.id.home_camera_frame_show)
                frameShow.removeAllViews()
                cameraOverlay =
                    LayoutInflater.from(this).inflate(2131427893, null)
                findViewById<FrameLayout>(R.id.home_camera_frame_show)
                    .addView(cameraOverlay)

                // Mode 6 gives six 540x640 cells for a 1080x1920 preview, matching the preview's
                // reduced size.
                previewLayoutParams?.width = previewSize.width / 2
                previewLayoutParams?.height = previewSize.height / 3
                findViewById<PreviewView>(R.id.home_camera_previewView).layoutParams =
                    previewLayoutParams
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
        // The parameter shadows the property, so this. is needed to store it.
        this.photoUri = photoUri
    }
}
