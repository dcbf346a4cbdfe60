package com.ys.camera.beautiful.ui.camera

import android.annotation.SuppressLint
import android.graphics.drawable.Drawable
import android.hardware.display.DisplayManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Size
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.constraintlayout.widget.ConstraintLayout
import com.umeng.analytics.MobclickAgent
import com.ys.camera.beautiful.R
import com.ys.camera.beautiful.ui.base.BaseDMHomeCameraActivity
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.camera.core.common.ext.proceedWithCallback
import app.permission.check.PermissionChecker
import app.ui.common.view.dialog.PermissionTipDialog
import app.camera.core.common.dialog.ProgressController
import app.camera.core.common.util.ClickAnimator
import app.camera.core.common.util.LayoutHelper
import timer.countdown.core.CountdownTimer

/**
 * 首页相机页面：相机预览、各个按钮的点击处理。
 */
class DMHomeCameraActivity :
    BaseDMHomeCameraActivity() { // 首页相机页面
    /**
     * These lateinit fields throw if they are read before being assigned.
     */
    lateinit var preview: Preview // 相机预览用例
    lateinit var cameraProvider: ProcessCameraProvider // 相机生命周期的提供者
    lateinit var cameraSelector: CameraSelector // 相机选择器（前置/后置）
    lateinit var imageCapture: ImageCapture // 拍照用例

    var currentMode: Int = 0
    var lastActionTime: Long = 0
    var progressDialog: ProgressController? = null
    lateinit var previewLayoutParams: FrameLayout.LayoutParams // 预览区域的布局参数
    lateinit var menuDialog: PermissionTipDialog
    lateinit var cameraController: PermissionTipDialog
    var isPreviewHidden = false
    var cameraMode2 = 0


    lateinit var countdownTimer: CountdownTimer

    var imageUri: Uri? = null
    var isCapturing = false
    lateinit var cameraExecutor: ExecutorService // 相机执行器（单线程）
    var captureMode: Int = 0
    var continuousMode: Int = 0
    lateinit var previewSize: Size // 预览尺寸
    /**
     * This is height divided by width, the factor used to size the preview.
     */
    var aspectRatio: Double // 预览高宽比
    var sixteenNineRatio: Double
    val lazyValue: Lazy<Any>
    val displayListener: DisplayManager.DisplayListener // 显示监听器
    val permissions: Array<String>
    val mediaPermissions: Array<String>

    @SuppressLint("UseCompatLoadingForDrawables")
    override fun onCreate2(savedInstanceState: Bundle?) { // 页面创建方法
        LayoutHelper.setupLayout(this, findViewById(R.id.home_camera_ll_bg))
        // These extras default to false and 1 when the intent does not carry them.
        val isTake = intent.getBooleanExtra("isTake", false)
        var index = intent.getIntExtra("type", 1)
        // Preview width is the screen width and height is aspectRatio times that width, truncated
        // by toInt. For example, 1080 px wide at a ratio of 1.3333 gives 1439 px, not 1440.
        previewSize = Size(getScreenWidth(), (aspectRatio * getScreenWidth()).toInt()) // 预览尺寸：宽为屏幕宽度，高按比例计算
        // A single thread runs camera tasks one at a time, in the order they were submitted.
        cameraExecutor = Executors.newSingleThreadExecutor() // 创建相机执行器（单线程）
        // With a null handler, display callbacks arrive on the looper of the calling thread, which
        // here is the main thread.
        getDisplayManager().registerDisplayListener(displayListener, null) // 注册显示监听器

        val previewView = findViewById<PreviewView>(R.id.home_camera_previewView) // 获取预览View
        // onPreviewPosted runs on the main thread, after the view has been attached and laid out.
        previewView.post { // 使用post()延迟到layout完成后执行
            onPreviewPosted(this@DMHomeCameraActivity)
        }

        setupPalacePalette()

        // The cast requires the PreviewView's parent to be a FrameLayout, or it throws
        // ClassCastException. The field is assigned here so that it is set before applyFrameLayout
        // runs.
        previewLayoutParams = findViewById<PreviewView>(R.id.home_camera_previewView).layoutParams as FrameLayout.LayoutParams
        applyFrameLayout()

        // 【设置】按钮
        ClickAnimator.bindClick(findViewById(R.id.home_camera_image_mine), object : ClickAnimator.Listener {
            override fun onClick() {
                // The analytics event is recorded before the settings flow continues.
                MobclickAgent.onEvent(this@DMHomeCameraActivity, "setting")
                proceedWithCallback(this@DMHomeCameraActivity, SettingCallback(this@DMHomeCameraActivity))
            }
        })

        // 【比例切换】按钮
        ClickAnimator.bindClickDelayed(findViewById(R.id.home_camera_image_proportion), 100L, object : ClickAnimator.Listener {
            override fun onClick() {
                // The permission is checked again on every click, because it can be revoked while
                // the page is open.
                if (PermissionChecker(this@DMHomeCameraActivity).isGranted(android.Manifest.permission.CAMERA)) {
                    proceedWithCallback(this@DMHomeCameraActivity, CameraCallback23(this@DMHomeCameraActivity))
                } else {
                    requestCameraPermission(this@DMHomeCameraActivity, 0, true)
                }
            }
        })

        // 【切换镜头】按钮
        ClickAnimator.bindClick(findViewById(R.id.home_camera_image_switch), object : ClickAnimator.Listener {
            override fun onClick() {
                if (PermissionChecker(this@DMHomeCameraActivity).isGranted(android.Manifest.permission.CAMERA)) {
                    proceedWithCallback(this@DMHomeCameraActivity, SwitchCameraCallback(this@DMHomeCameraActivity))
                } else {
                    requestCameraPermission(this@DMHomeCameraActivity, 0, true)
                }
            }
        })

        // 【拼图】按钮
        ClickAnimator.bindClickDelayed(findViewById(R.id.home_camera_image_jigsaw), 500L, object : ClickAnimator.Listener {
            override fun onClick() {
                if (PermissionChecker(this@DMHomeCameraActivity).isGranted(android.Manifest.permission.CAMERA)) {
                    proceedWithCallback(this@DMHomeCameraActivity, JigsawCallback(this@DMHomeCameraActivity))
                } else {
                    requestCameraPermission(this@DMHomeCameraActivity, 0, true)
                }
            }
        })

        // 拼图模式中【退出】按钮 -> 恢复连拍、拼图按钮外观和预览区域
        ClickAnimator.bindClick(findViewById(R.id.home_camera_jigsaw_return), object : ClickAnimator.Listener {
            override fun onClick() {
                // This flips the current cameraMode2 flag rather than setting a fixed value. The
                // lines after it repeat the tip-close reset, then leave jigsaw mode 0.
                setCameraMode2(this@DMHomeCameraActivity, !isCameraMode2(this@DMHomeCameraActivity))
                setContinuousTip(this@DMHomeCameraActivity, 1)
                val n1: Drawable = resources.getDrawable(2131492938, null)
                // setCompoundDrawables draws nothing unless the drawable has bounds, so its
                // minimum size is used as the bounds.
                n1.setBounds(0, 0, n1.minimumWidth, n1.minimumHeight)
                findViewById<TextView>(R.id.home_camera_image_continuous).setCompoundDrawables(null, n1, null, null)
                findViewById<LinearLayout>(R.id.home_camera_tip_continuous).visibility = View.GONE
                findViewById<TextView>(R.id.home_camera_tip_continuous_model).text = ""

                setJigsawMode(this@DMHomeCameraActivity, 0)
                val n: Drawable = resources.getDrawable(2131492947, null)
                n.setBounds(0, 0, n.minimumWidth, n.minimumHeight)
                findViewById<TextView>(R.id.home_camera_image_jigsaw).setCompoundDrawables(null, n, null, null)


                findViewById<TextView>(R.id.home_camera_image_continuous).visibility = View.VISIBLE
                findViewById<TextView>(R.id.home_camera_image_palaces).visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.home_camera_preview_all).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.home_camera_jigsaw_return).visibility = View.GONE
                resetCaptureState(this@DMHomeCameraActivity)
            }
        })

        // 【宫格】按钮
        ClickAnimator.bindClick(findViewById(R.id.home_camera_image_palaces), object : ClickAnimator.Listener {
            override fun onClick() {
                // If progressDialog was never assigned, this click does nothing.
                if (progressDialog != null) {
                    progressDialog?.attach(findViewById(R.id.home_camera_image_palaces))
                    progressDialog?.setRatio(getJigsawModel(this@DMHomeCameraActivity))
                }
            }
        })

        // 【拍照】按钮
        ClickAnimator.bindClickDelayed(findViewById<ImageView>(R.id.home_camera_image_take_picture), 1000L, object : ClickAnimator.Listener {
            override fun onClick() {
                if (PermissionChecker(this@DMHomeCameraActivity).isGranted(android.Manifest.permission.CAMERA)) {
                    // On Android 11 (API 30) and above, the shot goes through requestCameraAccess
                    // with PhotoCallback. The inline flow below runs only on older versions.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        requestCameraAccess(this@DMHomeCameraActivity, callback = PhotoCallback(this@DMHomeCameraActivity))
                    } else {
                        // Photo mode 1 shows the palace layout at once. Any other mode switches to
                        // capture mode 2 and starts the countdown.
                        if (getPhotoMode(this@DMHomeCameraActivity) == 1) {
                            showPalaceMode(this@DMHomeCameraActivity)
                        } else {
                            setCaptureMode(this@DMHomeCameraActivity, 2)
                            findViewById<ImageView>(R.id.home_camera_image_mine).visibility = View.GONE
                            findViewById<ImageView>(R.id.home_camera_image_proportion).visibility = View.GONE
                            findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.GONE
                            findViewById<LinearLayout>(R.id.home_camera_left_all).visibility = View.GONE

                            findViewById<ConstraintLayout>(R.id.home_camera_preview_all).visibility = View.GONE
                            findViewById<ImageView>(R.id.home_camera_image_take_picture).visibility = View.GONE
                            findViewById<RelativeLayout>(R.id.home_camera_complete_all).visibility = View.GONE
                            findViewById<LinearLayout>(R.id.home_camera_tip_continuous).visibility = View.GONE
                            // While the countdown runs, only the cancel button stays visible among
                            // these controls. Its handler is what stops countdownTimer.
                            findViewById<ImageView>(R.id.home_camera_image_cancel).visibility = View.VISIBLE

                            // countdownTimer is lateinit and is not assigned in this method. It
                            // must be set before this click, or the access throws
                            // UninitializedPropertyAccessException.
                            countdownTimer.start()
                        }
                    }
                } else {
                    requestCameraPermission(this@DMHomeCameraActivity, 0, true)
                }
            }
        })

        // 【取消】按钮
        ClickAnimator.bindClick(findViewById(R.id.home_camera_image_cancel), object : ClickAnimator.Listener {
            override fun onClick() {
                countdownTimer.stop()
                flashMode?.cancel()
                // cleanupBlock runs on the main thread, and only after the countdown has been
                // stopped and flashMode cancelled.
                CoroutineScope(Dispatchers.Main).launch { cleanupBlock(this@DMHomeCameraActivity) }
            }
        })

        // 【连拍】按钮
        ClickAnimator.bindClickDelayed(findViewById(R.id.home_camera_image_continuous), 500L, object : ClickAnimator.Listener {
            override fun onClick() {
                // Both write and read storage permissions must be granted. If either is missing,
                // the permission request is made instead.
                if (PermissionChecker(this@DMHomeCameraActivity).isGranted(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                    PermissionChecker(this@DMHomeCameraActivity).isGranted(android.Manifest.permission.READ_EXTERNAL_STORAGE)
                ) {
                    proceedWithCallback(this@DMHomeCameraActivity, StorageCallback(this@DMHomeCameraActivity))
                } else {
                    requestStoragePermission(this@DMHomeCameraActivity, 0, true)
                }
            }
        })

        // 连拍提示【关闭】按钮 -> 关闭提示并恢复连拍按钮外观
        ClickAnimator.bindClick(findViewById(R.id.home_camera_tip_close), object : ClickAnimator.Listener {
            override fun onClick() {
                // This resets the continuous-shot tip and restores the default icon.
                setContinuousTip(this@DMHomeCameraActivity, 1)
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
                hideMenu(this@DMHomeCameraActivity)
                finishCapture(this@DMHomeCameraActivity)
            }
        })

        // 【上传】按钮 -> 按当前拼图模板取对应的容器
        ClickAnimator.bindClick(findViewById(R.id.home_camera_image_upload), object : ClickAnimator.Listener {
            override fun onClick() {
                // On Android 11 and above, upload goes through requestCameraAccess without
                // checking the storage permissions here.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    requestCameraAccess(this@DMHomeCameraActivity, callback = UploadCallback(this@DMHomeCameraActivity))
                } else {
                    if (PermissionChecker(this@DMHomeCameraActivity).isGranted(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                        PermissionChecker(this@DMHomeCameraActivity).isGranted(android.Manifest.permission.READ_EXTERNAL_STORAGE)
                    ) {
                        // Model 0 uses a view in this activity. Models 1 to 6 look up their layout
                        // inside the jigsaw container. Any other value matches no branch, so
                        // nothing is applied.
                        when (getJigsawModel(this@DMHomeCameraActivity)) {
                        0 -> applyJigsaw(
                            this@DMHomeCameraActivity,
                            getPhotoUri(),
                            findViewById(R.id.home_camera_image_jigsaw_11)
                        )

                        1 -> applyJigsaw(
                            this@DMHomeCameraActivity,
                            getPhotoUri(),
                            getJigsawContainer(this@DMHomeCameraActivity)?.findViewById<LinearLayout>(R.id.two_image_models) as LinearLayout
                        )

                        2 -> applyJigsaw(
                            this@DMHomeCameraActivity,
                            getPhotoUri(),
                            getJigsawContainer(this@DMHomeCameraActivity)?.findViewById<LinearLayout>(R.id.two_image_models_29) as LinearLayout
                        )

                        3 -> applyJigsaw(
                            this@DMHomeCameraActivity,
                            getPhotoUri(),
                            getJigsawContainer(this@DMHomeCameraActivity)?.findViewById<LinearLayout>(R.id.three_image_models) as LinearLayout
                        )

                        4 -> applyJigsaw(
                            this@DMHomeCameraActivity,
                            getPhotoUri(),
                            getJigsawContainer(this@DMHomeCameraActivity)?.findViewById<LinearLayout>(R.id.four_image_models) as LinearLayout
                        )

                        5 -> applyJigsaw(
                            this@DMHomeCameraActivity,
                            getPhotoUri(),
                            getJigsawContainer(this@DMHomeCameraActivity)?.findViewById<LinearLayout>(R.id.five_image_models) as LinearLayout
                        )

                        6 -> applyJigsaw(
                            this@DMHomeCameraActivity,
                            getPhotoUri(),
                            getJigsawContainer(this@DMHomeCameraActivity)?.findViewById<LinearLayout>(R.id.six_image_models) as LinearLayout
                        )
                    }
                    } else {
                        requestStoragePermission(this@DMHomeCameraActivity, 0, true)
                    }
                }
            }
        })

        // 功能入口：设置模式后处理
        ClickAnimator.bindClick(findViewById(R.id.home_camera_image_rxmh), object : ClickAnimator.Listener {
            override fun onClick() {
                // Each entry stores its own mode number (1, 20, 4, 8, 9 or 3) before calling
                // handleHomeFunc.
                setCurrentMode(this@DMHomeCameraActivity, 1)
                // isPreviewHidden is read at click time, not when the listener is bound.
                handleHomeFunc(isPreviewHidden)
            }
        })
        ClickAnimator.bindClick(findViewById(R.id.home_camera_image_fgzh), object : ClickAnimator.Listener {
            override fun onClick() {
                setCurrentMode(this@DMHomeCameraActivity, 20)
                handleHomeFunc(isPreviewHidden)
            }
        })
        ClickAnimator.bindClick(findViewById(R.id.home_camera_image_tjtz), object : ClickAnimator.Listener {
            override fun onClick() {
                setCurrentMode(this@DMHomeCameraActivity, 4)
                handleHomeFunc(isPreviewHidden)
            }
        })
        ClickAnimator.bindClick(findViewById(R.id.home_camera_image_bbfx), object : ClickAnimator.Listener {
            override fun onClick() {
                setCurrentMode(this@DMHomeCameraActivity, 8)
                handleHomeFunc(isPreviewHidden)
            }
        })
        ClickAnimator.bindClick(findViewById(R.id.home_camera_image_xqkk), object : ClickAnimator.Listener {
            override fun onClick() {
                setCurrentMode(this@DMHomeCameraActivity, 9)
                handleHomeFunc(isPreviewHidden)
            }
        })
        ClickAnimator.bindClick(findViewById(R.id.home_camera_image_yjmy), object : ClickAnimator.Listener {
            override fun onClick() {
                setCurrentMode(this@DMHomeCameraActivity, 3)
                handleHomeFunc(isPreviewHidden)
            }
        })

        // 【裁剪】按钮
        ClickAnimator.bindClick(findViewById(R.id.home_camera_image_Cropping), object : ClickAnimator.Listener {
            override fun onClick() {
                proceedWithCallback(this@DMHomeCameraActivity, CroppingCallback(this@DMHomeCameraActivity))
            }
        })
    }
}
