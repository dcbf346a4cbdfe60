/*
 * Holds the repository but makes no requests and keeps no state.
 */
package com.ys.camera.beautiful.model

import androidx.lifecycle.ViewModel
import app.camera.beauty.core.data.repository.DataRepository

class DMHsAiViewModel(private val repository: DataRepository) : ViewModel()
