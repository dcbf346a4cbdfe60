package lib.common.core.app.api

import com.ys.camera.beautiful.network.ServiceFactory

/**
 * The splash's name for the app's one Retrofit factory.
 */
class ApiClient(private val host: Int) {
    fun getService() = ServiceFactory(host).create()
}
