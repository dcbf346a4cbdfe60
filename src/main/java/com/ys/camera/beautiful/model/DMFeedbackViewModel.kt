/*
 * Runs the feedback call in viewModelScope and turns either outcome into one nullable string on
 * submitResult, so success and failure differ only in the text.
 */
package com.ys.camera.beautiful.model

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.camera.beauty.core.data.repository.DataRepository
import com.ys.camera.beautiful.bean.DMCommonResultData
import com.ys.camera.beautiful.bean.DMFeedback
import kotlinx.coroutines.launch

/**
 * Sends the feedback; submitResult gets the server's answer text, or the error's message.
 */
class DMFeedbackViewModel(private val repository: DataRepository) : ViewModel() {
    val submitResult = MutableLiveData<String?>()

    fun submit(feedback: DMFeedback) {
        viewModelScope.launch {
            // The launch is cancelled with the view model, so no result is set after it is
            // cleared; value can be set directly because viewModelScope runs on the main thread.
            when (val result = repository.feedback(feedback)) {
                is DMCommonResultData.Success -> submitResult.value = result.data
                is DMCommonResultData.Error -> submitResult.value = result.exception.message
            }
        }
    }
}
