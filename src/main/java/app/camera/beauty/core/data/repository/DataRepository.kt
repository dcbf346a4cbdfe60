package app.camera.beauty.core.data.repository

import com.ys.camera.beautiful.bean.DMFeedback
import com.ys.camera.beautiful.bean.DMUpdateRequest
import com.ys.camera.beautiful.model.repository.datasource.MMDataSource

/**
 * The app's one repository: the view models reach the HTTP data source through it.
 */
class DataRepository(private val dataSource: MMDataSource) {
    suspend fun getUpdateStatu(request: DMUpdateRequest) = dataSource.getUpdateStatu(request)

    suspend fun feedback(feedback: DMFeedback) = dataSource.feedback(feedback)
}
