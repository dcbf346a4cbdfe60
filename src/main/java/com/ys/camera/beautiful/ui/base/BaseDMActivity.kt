/*
 * Builds each page from overridable hooks called in a fixed order during onCreate, calls
 * onStopLuck from onStop, and keeps one reusable ProgressDialog that is shown and hidden on the UI
 * thread and dismissed in onDestroy.
 */
package com.ys.camera.beautiful.ui.base

import android.app.ProgressDialog
import android.os.Bundle
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity

/**
 * Base of the app's pages: sets the content view from getLayoutId, then calls every set-up hook
 * that the pages override, in this order.
 */
abstract class BaseDMActivity : AppCompatActivity() {
    private var loadingDialog: ProgressDialog? = null

    abstract fun getLayoutId(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        // The hooks run after setContentView, so findViewById works inside each of them.
        initView(savedInstanceState)
        initView()
        initV(savedInstanceState)
        initData(savedInstanceState)
        initData()
        setListener()
    }

    open fun initView(savedInstanceState: Bundle?) {}

    open fun initView() {}

    open fun initV(savedInstanceState: Bundle?) {}

    open fun initData(savedInstanceState: Bundle?) {}

    open fun initData() {}

    open fun setListener() {}

    open fun onStopLuck() {}

    override fun onStop() {
        super.onStop()
        onStopLuck()
    }

    fun showLoading(@StringRes message: Int) {
        runOnUiThread {
            // Showing a dialog on a finishing activity can fail with a bad window token, so the
            // request is dropped.
            if (isFinishing) return@runOnUiThread
            // The dialog is created once and reused; a later showLoading only changes its message.
            val dialog = loadingDialog ?: ProgressDialog(this).also { loadingDialog = it }
            dialog.setMessage(getString(message))
            dialog.setCancelable(false)
            dialog.show()
        }
    }

    fun dismissLoading() {
        runOnUiThread { loadingDialog?.dismiss() }
    }

    override fun onDestroy() {
        // Dismissing before super.onDestroy keeps the dialog from outliving the activity's window.
        loadingDialog?.dismiss()
        super.onDestroy()
    }
}
