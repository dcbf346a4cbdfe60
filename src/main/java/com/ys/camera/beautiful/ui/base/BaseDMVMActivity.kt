package com.ys.camera.beautiful.ui.base

import android.os.Bundle
import androidx.lifecycle.ViewModel

/**
 * A page with a view model: the view model is created before the hooks run, and observed after
 * the page's views are set up.
 */
abstract class BaseDMVMActivity<VM : ViewModel> : BaseDMActivity() {
    lateinit var viewModel: VM

    abstract fun createViewModel(): VM

    override fun onCreate(savedInstanceState: Bundle?) {
        viewModel = createViewModel()
        super.onCreate(savedInstanceState)
    }

    override fun initView(savedInstanceState: Bundle?) {
        initActivity(savedInstanceState)
    }

    override fun setListener() {
        setListeners()
        observeViewModel()
    }

    open fun initActivity(savedInstanceState: Bundle?) {}

    open fun setListeners() {}

    open fun observeViewModel() {}
}
