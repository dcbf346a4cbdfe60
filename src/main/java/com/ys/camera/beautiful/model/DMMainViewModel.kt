/*
 * Sends the update query to the repository in viewModelScope and puts the whole
 * DMCommonResultData, success or error, on updateResult for the page to branch on.
 */
package com.ys.camera.beautiful.model

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.camera.beauty.core.data.repository.DataRepository
import com.ys.camera.beautiful.bean.DMCommonResultData
import com.ys.camera.beautiful.bean.DMUpdateBean
import com.ys.camera.beautiful.bean.DMUpdateRequest
import kotlinx.coroutines.launch

/**
 * The settings page's presenter: asks the server for the newest version; updateResult gets the answer.
 */
class DMMainViewModel(private val repository: DataRepository) : ViewModel() {
    val updateResult = MutableLiveData<DMCommonResultData<DMUpdateBean>>()

    fun requestUpdate(request: DMUpdateRequest) {
        viewModelScope.launch {
            // Setting value directly works because viewModelScope runs on the main thread, so
            // postValue is not needed.
            updateResult.value = repository.getUpdateStatu(request)
        }
    }
}
