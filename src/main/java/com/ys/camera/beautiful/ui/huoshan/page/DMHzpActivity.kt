/*
 * Shows a chosen image, runs it through LuckLoader and ComposeRequest to produce a result video,
 * then plays that video in a loop and lets the user save it to the gallery. initView reads the
 * type and imageUri extras and starts showBottomLuck. The composed path comes back through
 * SaveResultCallback into loadFromPath, which sets outputFile. The save button, the permission
 * dialog and onActivityResult all lead to saveImageAfterStorageAction, which needs outputFile to
 * be set first. loadingDialog opens when composing starts and is closed by showLoadingState on
 * success or error.
 */
package com.ys.camera.beautiful.ui.huoshan.page

import android.app.AlertDialog
import android.content.Intent
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.di.module.viewmodel.proceedWithCallback
import app.core.base.common.media.compose.ComposeRequest
import app.core.base.common.media.compose.dialog.LoadingDialog
import app.core.base.common.media.compose.dialog.ProgressDialog
import app.di.module.viewmodel.loadNativeLuck
import app.core.base.common.utils.ClickUtils
import app.core.base.common.utils.ToastUtils
import app.core.base.common.utils.getFileFromUri
import app.core.base.common.utils.getLuckId
import app.core.base.common.utils.getUriFromPath
import app.core.base.common.utils.parseUri
import app.core.base.common.utils.saveToGallery
import app.core.base.common.utils.toPath
import com.bumptech.glide.Glide
import com.ys.camera.beautiful.R
import com.ys.camera.beautiful.ui.base.BaseDMActivity
import com.ys.camera.beautiful.ui.huoshan.view.CustomerVideoView
import java.io.File
import luck.loader.core.DownloadCallback
import luck.loader.core.LuckLoader

class DMHzpActivity : BaseDMActivity() {

    /**
     * Read from the "type" extra with a default of 1 and passed on to showSaveDialog; the value 23
     * also turns the background white.
     */
    var type = 1
    var imageUri: String? = null
    /**
     * Set only by loadFromPath once composing succeeds; until then it is null, so onRestart skips
     * playback and a save shows the failure toast.
     */
    var outputFile: File? = null
    private var loadingDialog: LoadingDialog? = null
    override fun getLayoutId(): Int = R.layout.activity_dm_hzp_show
    override fun onStopLuck() {

    }

    override fun onStop() {
        super.onStop()
        // Pauses the result video while the screen is hidden; onRestart reloads and starts it
        // again.
        val customerVideoView = findViewById<CustomerVideoView>(R.id.sv_picture_hzp_video)
        customerVideoView.pause()
    }

    override fun onRestart() {
        super.onRestart()
        // Nothing has been composed yet, so there is no video to resume.
        val file = outputFile ?: return
        val customerVideoView = findViewById<CustomerVideoView>(R.id.sv_picture_hzp_video)
        customerVideoView.setVideoPath(file.absolutePath)
        val customerVideoView2 = findViewById<CustomerVideoView>(R.id.sv_picture_hzp_video)
        customerVideoView2.start()
        val videoView = findViewById<CustomerVideoView>(R.id.sv_picture_hzp_video)
        videoView.setOnCompletionListener { mp: MediaPlayer ->
            setLoopingSafely(mp)
        }
    }

    // 设置视频循环播放
    private fun setLoopingSafely(mediaPlayer: MediaPlayer) {
        // The first completion restarts playback and turns looping on; after that the check blocks
        // any further restart.
        if (!mediaPlayer.isLooping) {
            mediaPlayer.start()
            mediaPlayer.setLooping(true)
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        loadNativeLuck(
            findViewById<RelativeLayout>(R.id.rl_picture_hzp_all)
        )
        // 获取 Intent 并检查它是否为 null
        val intent = intent
        if (intent != null) {
            // Extras are read only when an intent exists; otherwise type stays 1 and imageUri
            // stays null.
            type = intent.getIntExtra("type", 1)
            imageUri = intent.getStringExtra("imageUri")
        }

        if (type == 23) {
            findViewById<FrameLayout>(R.id.bg_hzp).setBackgroundColor(resources.getColor(R.color.white))
        }

        showBottomLuck()

        Glide.with(this)
            .load(imageUri)
            .into(findViewById<ImageView>(R.id.iv_picture_hzp_picture))

        ClickUtils.setClickListener(findViewById<TextView>(R.id.tv_picture_hzp_save), object : ClickUtils.OnClickListener {
            override fun onClick() {
                // Android 11 and above go through the all-files access check, with
                // RequestStorageAction as its callback; older versions hand SaveImageAction
                // straight to proceedWithCallback, and both paths end in
                // saveImageAfterStorageAction.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    // Android 11+ 需要检查 MANAGE_EXTERNAL_STORAGE 权限
                    checkManageStoragePermission(callback = RequestStorageAction(this@DMHzpActivity))
                } else {
                    // Android 10 及以下无需该权限
                    proceedWithCallback(this@DMHzpActivity, SaveImageAction(this@DMHzpActivity))
                }
            }
        })

        findViewById<ImageView>(R.id.iv_picture_hzp_close)
            .setOnClickListener { finish() }
    }

    // 从系统设置返回后继续保存
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 1001 is the default requestCode of checkManageStoragePermission, so coming back from the
        // settings screen continues the save; resultCode is not read.
        if (requestCode == 1001 ) {
            proceedWithCallback(this) {
                saveImageAfterStorageAction()
            }
        }
    }

    // 处理所选图片后提交合成，结果在回调中播放
    private fun showBottomLuck() {
        // The loading dialog stays up until SaveResultCallback or onError calls showLoadingState.
        showLoading()
        LuckLoader.showDefaultLuckDialog(this, getLuckId(imageUri)).apply {
            loadingState = 4
            loadLuck(object : DownloadCallback {
                override fun onStart() {
                }

                override fun onSuccess(file: File?) {
                    // The downloaded file becomes a URI and then a path before it goes to
                    // ComposeRequest; file may be null here.
                    val path = toPath(getUriFromPath(file?.absolutePath))
                    // The composed result comes back to this activity through SaveResultCallback.
                    ComposeRequest().showSaveDialog(type, path, "", "", -1, "", SaveResultCallback(this@DMHzpActivity))
                }

                override fun onError(e: Throwable) {
                    // Dialogs must be handled on the UI thread, so the error handling is posted
                    // there.
                    runOnUiThread {
                        showLoadingState(false)
                    }
                }
            })
        }
    }

    fun saveImageAfterStorageAction() {
        // With no composed file the save shows a failure toast instead; a successful gallery save
        // closes the screen.
        outputFile?.let {
            if (saveToGallery(this, it.absolutePath)) {
                ToastUtils.show("保存完成")
                finish()
            } else {
                ToastUtils.show("保存失败")
            }
        } ?: ToastUtils.show("图像合成失败，请重新合成")
    }
    // 检查存储权限
    fun checkManageStoragePermission(requestCode: Int = 1001, callback: (() -> Unit)? = null) {
        // Without all-files access, a dialog opens the system settings and returns without calling
        // callback; the save then resumes from onActivityResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (!Environment.isExternalStorageManager()) {
                AlertDialog.Builder(this)
                    .setMessage("本程序需要您同意允许访问所有文件权限")
                    .setPositiveButton("确定") { _, _ ->
                        // 引导用户前往系统设置 授权
                        startActivityForResult(Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION), requestCode)
                    }
                    .show()
                return
            }
        }
        // 已有权限或低版本，直接执行后续操作
        callback?.invoke()
    }


    fun loadFromPath(path: String?) {
        // Storing outputFile here is what later lets saveImageAfterStorageAction and onRestart
        // work.
        outputFile = getFileFromUri(parseUri(path))
        findViewById<ImageView>(R.id.iv_picture_hzp_picture).visibility = View.GONE
        findViewById<CustomerVideoView>(R.id.sv_picture_hzp_video).visibility = View.VISIBLE
        findViewById<CustomerVideoView>(R.id.sv_picture_hzp_video).setVideoPath(outputFile?.absolutePath)
        findViewById<CustomerVideoView>(R.id.sv_picture_hzp_video).start()
        findViewById<CustomerVideoView>(R.id.sv_picture_hzp_video).setOnCompletionListener(
            MediaPlayer.OnCompletionListener { mp: MediaPlayer ->
                setLoopingSafely(mp)
            })
    }

    fun showLoading() {
        // One LoadingDialog is created on first use and reused on later calls.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(this)
            loadingDialog!!.show()
        } else {
            loadingDialog!!.show()
        }
    }

    public fun showLoadingState(isDismiss: Boolean) {
        // false, used on errors, also opens a ProgressDialog, while true only closes the loading
        // dialog; in both cases the loading dialog is dismissed if it is showing.
        if (!isDismiss) {
            val progressDialog = ProgressDialog(this)
            progressDialog.show()
        }

        loadingDialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
    }
}
