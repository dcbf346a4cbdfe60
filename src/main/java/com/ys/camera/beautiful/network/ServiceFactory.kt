/*
 * Builds one Retrofit instance lazily, with Gson conversion and the base URL from
 * R.string.api_base_url, and creates ApiService proxies from it, so every ServiceFactory shares
 * that instance. ApiService declares the update, feedback and agreement-list calls as suspend
 * functions.
 */
package com.ys.camera.beautiful.network

import com.ys.camera.beautiful.R
import com.ys.camera.beautiful.api.DMCommonResult
import com.ys.camera.beautiful.app.DMMyApplication
import com.ys.camera.beautiful.bean.DMFeedback
import com.ys.camera.beautiful.bean.DMUpdateBean
import com.ys.camera.beautiful.bean.DMUpdateRequest
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * The app's one Retrofit factory. host picks the API host; this build has one, the setting
 * R.string.api_base_url.
 */
class ServiceFactory(private val host: Int) {
    fun create(): ApiService = retrofit.create(ApiService::class.java)

    companion object {
        // by lazy puts off reading the string resource until the first create(); the default lazy
        // mode is synchronized, so concurrent first calls still build only one instance.
        private val retrofit by lazy {
            Retrofit.Builder()
                .baseUrl(DMMyApplication.CONTEXT.getString(R.string.api_base_url))
                .addConverterFactory(GsonConverterFactory.create())
                .build()
        }
    }
}

interface ApiService {
    @POST("app/update/status")
    suspend fun postUpdateStatus(@Body request: DMUpdateRequest): DMCommonResult<DMUpdateBean>

    @POST("app/feedback")
    suspend fun postFeedback(@Body feedback: DMFeedback): DMCommonResult<String>

    @GET("app/protocol/list")
    suspend fun getProtocolList(): ProtocolList
}

/** The agreement pages: protocolType 1 privacy, 2 user, 7 SDK list, 8 personal-info list. */
class ProtocolList(val code: Int, val message: String?, val data: List<ProtocolConfig?>?)

/**
 * Gson fills fields by reflection, so a field missing from the JSON stays null.
 */
class ProtocolConfig(val protocolType: Int?, val protocolUrl: String?)
