package com.ys.camera.beautiful.ui.camera

import android.annotation.SuppressLint
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.camera.core.ImageCapture
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.ys.camera.beautiful.R
import com.ys.camera.beautiful.ui.base.BaseDMHomeCameraActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class DMHomeCameraActivity : BaseDMHomeCameraActivity() {

    var cameraMode2: Int = 0
    var imageCapture: ImageCapture? = null

    fun initHomeCameraView() {
        // Show the camera controls shortly after start-up
        CoroutineScope(Dispatchers.Main).launch {
            delay(200)
            findViewById<ImageView>(R.id.home_camera_image_mine).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.home_camera_image_proportion).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.home_camera_left_all).visibility = View.VISIBLE
            findViewById<PreviewView>(R.id.home_camera_previewView).visibility = View.VISIBLE
            // The preview container's visibility depends on the camera mode: hidden in mode two,
            // shown in every other mode.
            if (isCameraModeTwo(this@DMHomeCameraActivity)) {
                findViewById<ConstraintLayout>(R.id.home_camera_preview_all).visibility = View.GONE
            } else {
                findViewById<ConstraintLayout>(R.id.home_camera_preview_all).visibility = View.VISIBLE
            }

            findViewById<RelativeLayout>(R.id.home_camera_complete_all).visibility = View.GONE
            findViewById<ImageView>(R.id.home_camera_image_take_picture).visibility = View.VISIBLE
        }
    }


    @SuppressLint("UnsafeOptInUsageError")
    fun bindCameraUseCases() {

        Log.e("startCamera", "....")

        // getInstance returns a future, so the provider may not be ready yet when this method
        // returns.
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)

        // The main executor makes bindCameraWhenAvailable run on the UI thread, where CameraX
        // expects use cases to be bound.
        cameraProviderFuture.addListener({
            bindCameraWhenAvailable(this, cameraProviderFuture)
        }, ContextCompat.getMainExecutor(this))
    }

}
