/*
 * Exposes two suspend calls, one fetching update status and one sending feedback, each of which
 * runs its private worker inside executeRequest. A worker builds a fresh service with
 * ServiceFactory(2).create(), posts the request model and maps the reply's code to
 * DMCommonResultData. The class keeps no state, so calls need no order.
 */
package com.ys.camera.beautiful.model.repository.datasource

import com.ys.camera.beautiful.api.DMCommonResult
import com.ys.camera.beautiful.bean.DMCommonResultData
import com.ys.camera.beautiful.bean.DMFeedback
import com.ys.camera.beautiful.bean.DMUpdateBean
import com.ys.camera.beautiful.bean.DMUpdateRequest

import java.io.IOException

import com.ys.camera.beautiful.network.ServiceFactory
import com.ys.camera.beautiful.util.executeRequest

class MMDataSource {
    /**
     * 获取更新信息
     * @param request DMUpdateRequest
     */
    suspend fun getUpdateStatu(request: DMUpdateRequest) = executeRequest {
        updateStatu(request)
    }

    /**
     * 意见反馈
     * @param feedback DMFeedback
     */
    suspend fun feedback(feedback: DMFeedback): DMCommonResultData<String> = executeRequest {
        requestFeedback(feedback)
    }

    /**
     * 获取更新信息
     * @param model DMUpdateRequest
     * @return DMCommonResultData<DMUpdateBean>
     */
    private suspend fun updateStatu(model: DMUpdateRequest): DMCommonResultData<DMUpdateBean> {
        val result: DMCommonResult<DMUpdateBean> =
            ServiceFactory(2).create().postUpdateStatus(model)
        // Only exactly 200 counts as success, so a 201 or a 500 both take the Error branch.
        return if (result.code == 200) {
            DMCommonResultData.Success(result.data)
        } else {
            // The server's message is appended to the exception text so the caller can see why it
            // failed.
            DMCommonResultData.Error(IOException("Failed to ad" + result.message))
        }
    }

    /**
     * 意见反馈
     * @param model DMFeedback
     * @return DMCommonResultData<String>
     */
    private suspend fun requestFeedback(model: DMFeedback): DMCommonResultData<String> {
        val result: DMCommonResult<String> =
            ServiceFactory(2).create().postFeedback(model)
        // The same 200-only rule applies, and the Success branch carries the server's data string.
        return if (result.code == 200) {
            DMCommonResultData.Success(result.data)
        } else {
            DMCommonResultData.Error(IOException("Failed to get feedback" + result.message))
        }
    }
}
