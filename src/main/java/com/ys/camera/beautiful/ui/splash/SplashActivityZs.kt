/*
 * Runs the launch screen. It gates startup on the user agreement, then races a remote config
 * request against a timer to choose between a splash ad and a plain jump to DMHomeCameraActivity.
 * initView stores the agreement link preferences, then either starts the main flow or shows the
 * agreement dialog first. startMainFlow and the config callback share splashShown and jumpPending,
 * so whichever of the two runs second makes the choice. A single Handler holds jumpRunnable as a
 * fallback timer; each path cancels or reposts it, and onDestroy clears it.
 */
package com.ys.camera.beautiful.ui.splash

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.widget.FrameLayout
import com.lorretec.core.CoreManager
import com.lorretec.core.listener.NetCallBack
import com.lorretec.support.callback.LuckResultListener
import com.lorretec.support.utils.LuckBuilder
import com.lorretec.support.utils.LuckManager
import com.ny.key.AccountCallBack
import com.ny.key.KeyInfro
import com.ys.camera.beautiful.R
import com.ys.camera.beautiful.app.DMMyApplication
import com.ys.camera.beautiful.ui.base.BaseDMActivity
import com.ys.camera.beautiful.ui.camera.DMHomeCameraActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import lib.common.core.app.api.ApiClient
import app.agreement.AgreementStore as AgreementState
import app.ui.common.view.dialog.BaseDialog
import lib.common.core.app.ui.agreement.AgreementDialogHelper
import lib.common.core.app.util.AppPrefs
import app.core.lib.common.util.ChannelUtil

class SplashActivityZs : BaseDMActivity() {

    /**
     * Carries every delayed jumpRunnable post. loadSplashAd and the 2-second branches remove any
     * pending post before scheduling their own, so normally only one jump is queued.
     */
    private val handler = Handler()
    private val jumpRunnable = Runnable { goToHome() }
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Set only by the ad listener's onSuccess; onFinish reads it to choose an immediate jump over
     * a 2-second delayed one.
     */
    private var adFinished = false
    private var loadingDialog: BaseDialog? = null

    // ✅ 标记：协议已同意/聚合完成、可以跳转
    private var jumpPending: Boolean? = false
    /**
     * Set by resumeJump once the config request finishes, and used with jumpPending so the two
     * sides can meet in either order. If the callback comes first, this is true and startMainFlow
     * decides at once. If startMainFlow comes first, it sets jumpPending true and resumeJump
     * decides later.
     */
    private var splashShown: Boolean? = false

    override fun getLayoutId(): Int {
        return R.layout.activity_splash
    }

    override fun initData() {}

    @SuppressLint("MissingSuperCall")
    override fun onDestroy() {
        super.onDestroy()
        // Dropping all queued posts keeps jumpRunnable from opening the home screen after this
        // activity is gone.
        handler.removeCallbacksAndMessages(null)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // 拦截返回键
        if (event!!.keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun loadSplashAd() {
        // Cancels the 5-second fallback so that the ad listener alone controls when the jump
        // happens.
        handler.removeCallbacks(jumpRunnable)

        LuckBuilder.Builder(
            this,
            CoreManager.findCoreEntryByPositionId(CoreManager.decode(CoreManager.LUCK_SPLASH))
        )
            .addContainer(findViewById<FrameLayout>(R.id.fl_container))
            .addPreload(true)
            .addLuckResultListener(object : LuckResultListener() {
                override fun onSuccess() {
                    super.onSuccess()
                    adFinished = true
                }

                // Runs when the ad ends. After a shown ad it jumps at once with CLEAR_TOP and
                // finishes; otherwise jumpRunnable opens the home screen after 2 seconds.
                override fun onFinish() {
                    if (adFinished) {
                        val intent = Intent(this@SplashActivityZs, DMHomeCameraActivity::class.java)
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        startActivity(intent)
                        finish()
                    } else {
                        handler.postDelayed(jumpRunnable, 2000)
                    }
                }
            })
            .builder()
            .start()
    }


    private fun initAdSdk() {
        CoreManager.requestAllConfig(object : NetCallBack() {
            override fun finish() {
                // The SDK is initialised only after the config request returns, and resumeJump
                // runs before the preload starts.
                LuckManager.getInstance().initLuckSDK(applicationContext)
                resumeJump()
                LuckManager.getInstance().preLoad(this@SplashActivityZs)
            }
        })
    }

    private fun resumeJump() {
        // Marking config as done here is what lets a later startMainFlow skip the waiting branch.
        splashShown = true
        if (jumpPending!!) {
            // Ads are tried only when both CoreManager checks return true; otherwise the fallback
            // is reset to a plain 2-second jump.
            if (CoreManager.getCoreAllIsShow() && CoreManager.isCoreTagApp()) {
                loadSplashAd()
            } else {
                handler.removeCallbacks(jumpRunnable)
                handler.postDelayed(jumpRunnable, 2000)
            }
        }
    }

    private fun fetchAccount() {
        // The two strings returned by the callback are saved under "ak" and "sk" for later readers
        // of AppPrefs.
        KeyInfro.getAcccount("YOUR_APP_ID", false, "samplevendor", object : AccountCallBack() {
            override fun zijieInfro(ak: String?, sk: String?) {
                AppPrefs.putString("ak", ak);
                AppPrefs.putString("sk", sk);
            }
        })
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Link preferences are refreshed before the agreement check so the dialog can read them.
        loadAgreementList()
        if (AgreementState.isAgreed()) {
            startMainFlow()
        } else {
            AgreementDialogHelper.instance.show(this, object : AgreementDialogHelper.AgreementListener {
                override fun onAgree() {
                    // The agreement is saved before analytics and the main flow start, so the next
                    // launch skips the dialog.
                    AgreementState.setAgreed(true)
                    val isAgree = AppPrefs.getFlag("agreementDialogIsClick")
                    if (isAgree) {
                        CoreManager.reportCoreAgreementClick()
                    }
                    (DMMyApplication.CONTEXT as DMMyApplication).initAnalytics()
                    startMainFlow()
                }

                // Refusing closes the splash without starting any SDK or jump.
                override fun onRefuse() {
                    finish()
                }
            })
        }
    }

    private fun startMainFlow() {
        initAdSdk()
        fetchAccount()
        loadingDialog?.dismiss()

        checkCoreMarker()


        // Fallback timer: if nothing below or in the ad listener reposts or cancels it, the home
        // screen opens after 5 seconds.
        handler.postDelayed(jumpRunnable, 5000)
        CoreManager.deviceCoreActive();
        // If the config callback has already run, decide now and clear the pending mark; otherwise
        // leave it pending for resumeJump.
        if (splashShown!!) {
            jumpPending = false
            // 检查是否允许聚合广告
            if (CoreManager.getCoreAllIsShow() && CoreManager.isCoreTagApp()) {
                loadSplashAd()
            } else {
                handler.removeCallbacks(jumpRunnable)
                handler.postDelayed(jumpRunnable, 2000)
            }
        } else {
            jumpPending = true // “等，广告还没出”
        }
    }

    private fun checkCoreMarker() {
        CoreManager.isCoreMarker()
    }

    private fun goToHome() {
        val intent = Intent(this, DMHomeCameraActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        finish()
    }

    private fun loadAgreementList() {
        val channel = ChannelUtil.getChannel(this)
        // For this one channel, the four links are fixed values and no request is made.
        if (channel.equals("baidu")) {
            AppPrefs.putString(
                "privacy_agreement",
                "https://h5.samplevendor.example/protocol-config/YOUR_APP_ID/dd67260e9b89415989621a49d57ce126.html"
            )
            AppPrefs.putString(
                "user_agreement", "https://h5.samplevendor.example/protocol-config/YOUR_APP_ID/43fbda8805494d0289ec31aba2c5617c.html"
            )
            AppPrefs.putString(
                "sdk_list_agreement", "https://h5.samplepartner.example/protocol-config/comm/422d7ea39afe448898c771c2d5652ef5.html"
            )
            AppPrefs.putString(
                "detailed_list_agreement", "https://h5.samplepartner.example/protocol-config/comm/30e43258fc7541edb9b37721a28d9364.html"
            )
            return
        }
        // The request runs in a coroutine on the main dispatcher. Any exception is caught and
        // ignored, which leaves the stored links as they were.
        CoroutineScope(Dispatchers.Main).launch {
            try {
                val result = ApiClient(2).getService().getProtocolList()

                if (result.code == 200 && result.data != null) {
                    for (config in result.data) {
                        // Types 1, 2, 7 and 8 map to the privacy, user, SDK list and detailed list
                        // keys. Null entries and other types are skipped, and a later entry of the
                        // same type overwrites an earlier one.
                        if (config?.protocolType != null && config.protocolType == 1) {
                            AppPrefs.putString("privacy_agreement", config.protocolUrl)
                        }
                        if (config?.protocolType != null && config.protocolType == 2) {
                            AppPrefs.putString("user_agreement", config.protocolUrl)
                        }
                        if (config?.protocolType != null && config.protocolType == 7) {
                            AppPrefs.putString("sdk_list_agreement", config.protocolUrl)
                        }
                        if (config?.protocolType != null && config.protocolType == 8) {
                            AppPrefs.putString("detailed_list_agreement", config.protocolUrl)
                        }
                    }

                }
            } catch (e: Exception) {
            }
        }
    }

}
