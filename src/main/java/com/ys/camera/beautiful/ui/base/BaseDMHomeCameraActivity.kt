package com.ys.camera.beautiful.ui.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/**
 * Base of the home camera page: sets the content view from getLayoutId, then runs initView and,
 * once the page is set up, onCaptureReady.
 */
abstract class BaseDMHomeCameraActivity : AppCompatActivity() {

    abstract fun getLayoutId(): Int

    abstract fun initView(savedInstanceState: Bundle?)

    open fun onCaptureReady() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        initView(savedInstanceState)
        onCaptureReady()
    }
}
