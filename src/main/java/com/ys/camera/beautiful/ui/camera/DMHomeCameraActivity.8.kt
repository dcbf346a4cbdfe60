package com.ys.camera.beautiful.ui.camera

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.os.Environment
import android.os.Handler
import android.os.Looper
import androidx.camera.core.Preview
import com.ys.camera.beautiful.ui.base.BaseDMHomeCameraActivity
import com.ys.camera.beautiful.ui.huoshan.camera.DMSelectPictureBaseVMActivity
import com.ys.camera.beautiful.ui.huoshan.page.DMFunctionalDisplayActivity
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.ExecutorService
import common.core.app.support.dialog.LoadingDialog
import app.ui.common.view.dialog.PermissionTipDialog
import common.permission.rx.PermissionRequester
import common.core.app.support.util.MediaScanUtils

class DMHomeCameraActivity : BaseDMHomeCameraActivity() {
    var menuDialog: PermissionTipDialog? = null
    var preview: Preview?= null
    lateinit var cameraExecutor: ExecutorService
    var progressDialog: LoadingDialog? = null
    val handler = Handler(Looper.getMainLooper())

    // Writes the bitmap as a PNG into DCIM/<folderName> and lets the media scanner pick it up.
    fun saveBitmap(folderName: String, bitmap: Bitmap) {
        val folderPath = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DCIM
        ).toString() + File.separator + folderName
        val folder = File(folderPath)
        // && binds tighter than ||, so mkdirs() runs only when the path is not already a
        // directory. If mkdirs() fails, nothing is written.
        if (folder.exists() && folder.isDirectory() || folder.mkdirs()) {
            try {
                // createTempFile adds a unique middle part to "IMG_…png", so repeated saves never
                // overwrite an earlier image.
                val file = File.createTempFile("IMG_", ".png", folder)
                val fos = FileOutputStream(file)
                // PNG is lossless, so the quality value 100 is ignored by the compressor.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
                fos.flush()
                fos.close()
                // The scan runs after close() so the scanner sees the finished file.
                MediaScanUtils.scanFile(applicationContext, file)
            } catch (e: IOException) {
            }
        }
    }

    fun openPage(type:Int) {
        when (type) {
            // Type 4 goes to the picture picker instead of the function page.
            4 -> {
                val intent = Intent(this, DMSelectPictureBaseVMActivity::class.java)
                // The picker always gets type 14, whatever type was passed in.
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
    fun showPickDialog(type: Int, flag: Boolean) {
        if (menuDialog == null){
            menuDialog = PermissionTipDialog(this,1)
        }
        // The dialog is reused, but the listener is replaced on every call so the callback uses
        // this call's type and flag.
        menuDialog?.setListener(object : PermissionTipDialog.ConfirmCallback {
            override fun onConfirm() {
                // recordPermissionChoice runs for every result, before the branch on granted and
                // rationale.
                PermissionRequester(this@DMHomeCameraActivity)
                    .request(*getCameraPermissions())
                    .subscribe { result ->
                        recordPermissionChoice(this@DMHomeCameraActivity, type)
                        if (result.granted) onPermissionsGranted(this@DMHomeCameraActivity)
                        else if (result.rationale) launchPermissionFlow(this@DMHomeCameraActivity, 1, type, flag)
                        else launchPermissionFlow(this@DMHomeCameraActivity, 2, type, flag)
                    }
            }

        })
        menuDialog?.show()
    }

    fun showProgressDialog2(position: Int, type: Int, hasPermission: Boolean) {
        // Each call builds a new dialog and overwrites the earlier reference.
        progressDialog = LoadingDialog(this,2).also {
            it.setListener(object : LoadingDialog.ProgressCallback{
                override fun onCameraPermissionGranted() {
                    openPage(position)
                }

                override fun onCameraPermissionDenied() {
                    recordPermissionChoice(this@DMHomeCameraActivity, position)
                    if (hasPermission) {
                        // The incoming type turns into the Boolean flag, true only for 1.
                        launchPermissionFlow(this@DMHomeCameraActivity, 1, position,type == 1)
                    } else {
                        launchPermissionFlow(this@DMHomeCameraActivity, 2, position,type == 1)
                    }
                }

                override fun onTimeout() {
                  startActivity(Intent(this@DMHomeCameraActivity,DMUpgradVipActivity::class.java))
                }

            })

            it.show()
        }
    }
}
