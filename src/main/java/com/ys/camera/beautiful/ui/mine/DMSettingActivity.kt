/*
 * Settings screen: four rows each build a small action object that calls back into this activity
 * through the getters and setters below, and the two dialogs are kept in fields so each is created
 * once and reused. An update check goes out through the view model and its answer returns through
 * updateResult, where the version comparison chooses between the update dialog and a toast.
 * Revoking posts exitRunnable on the shared main-thread handler.
 */
package com.ys.camera.beautiful.ui.mine

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.view.View
import android.widget.Toast
import app.agreement.AgreementStore
import app.core.common.base.storage.PrefsHelper
import app.ui.common.view.dialog.PrivacyRevokeDialog
import com.blankj.utilcode.util.AppUtils
import com.ys.camera.beautiful.R
import com.ys.camera.beautiful.bean.DMCommonResultData
import com.ys.camera.beautiful.bean.DMUpdateBean
import com.ys.camera.beautiful.model.DMMainViewModel
import com.ys.camera.beautiful.ui.base.BaseDMVMActivity
import lib.common.core.base.dialog.SecondConfirmDialog
import org.koin.androidx.viewmodel.ext.android.getViewModel

/**
 * 设置: each row runs its helper (OpenPermissionSettingsAction, CheckUpdateAction, OpenFeedbackAction, ShowRevokeDialogAction); the helpers call back the members below.
 */
class DMSettingActivity : BaseDMVMActivity<DMMainViewModel>() {
    /**
     * One main-looper handler serves both the settings-page delay and the delayed exit, through
     * getHandler and getExitHandler.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var updateDialog: SecondConfirmDialog? = null
    private var protocolDialog: PrivacyRevokeDialog? = null
    private var updateBean: DMUpdateBean? = null

    /** Withdraws the agreement, clears the stored data and closes the app. */
    private val exitRunnable = Runnable {
        // The stores are reset before finishAffinity closes this task's activities and the process
        // is killed.
        PrefsHelper.of(PrefsHelper.STORE).clear()
        AgreementStore.setAgreed(false)
        finishAffinity()
        Process.killProcess(Process.myPid())
    }

    override fun createViewModel(): DMMainViewModel = getViewModel()

    override fun getLayoutId(): Int = R.layout.dm_activity_setting

    override fun setListeners() {
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<View>(R.id.tv_permission).setOnClickListener { OpenPermissionSettingsAction(this).invoke() }
        findViewById<View>(R.id.tv_check_update).setOnClickListener { CheckUpdateAction(this).invoke() }
        findViewById<View>(R.id.tv_feedback).setOnClickListener { OpenFeedbackAction(this).invoke() }
        findViewById<View>(R.id.tv_revoke).setOnClickListener { ShowRevokeDialogAction(this).invoke() }
    }

    override fun observeViewModel() {
        viewModel.updateResult.observe(this) { result ->
            if (result is DMCommonResultData.Error) {
                Toast.makeText(this, result.exception.message, Toast.LENGTH_SHORT).show()
            } else if (result is DMCommonResultData.Success && result.data != null
                && result.data.versionCode > AppUtils.getAppVersionCode()
            ) {
                // updateBean is set first because confirmUpdate reads it; only a strictly higher
                // versionCode gets here, e.g. installed 12 and server 13, while 12 against 12
                // falls to the toast.
                updateBean = result.data
                ShowUpdateDialogAction(this).invoke()
                // ShowUpdateDialogAction creates the dialog on first use, so it must run before
                // this line dereferences updateDialog.
                updateDialog!!.setMessage("版本 ${result.data.versionName}\n${result.data.content}")
            } else {
                // Also reached by a Success without data.
                Toast.makeText(this, "已是最新版本", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Lower-cased so OpenPermissionSettingsAction can compare against "vivo" whatever the brand's
     * case.
     */
    fun getBrand(): String = Build.BRAND.lowercase()

    fun getHandler(): Handler = handler

    fun checkUpdate() = RequestUpdateAction(this).invoke()

    fun getPresenter(): DMMainViewModel = viewModel

    fun getUpdateDialog(): SecondConfirmDialog? = updateDialog

    fun setUpdateDialog(dialog: SecondConfirmDialog) {
        updateDialog = dialog
    }

    /** Opens the new version's download address. */
    fun confirmUpdate() {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(updateBean!!.downloadUrl)))
    }

    fun getProtocolDialog(): PrivacyRevokeDialog? = protocolDialog

    fun setProtocolDialog(dialog: PrivacyRevokeDialog) {
        protocolDialog = dialog
    }

    fun getExitHandler(): Handler = handler

    fun getExitRunnable(): Runnable = exitRunnable
}
