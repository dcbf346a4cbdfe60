/*
 * Declares Koin wiring in which four view models each receive their one constructor argument from
 * the container through get(), while data-layer objects are singletons.
 */
package app.camera.beauty.core.di

import com.ys.camera.beautiful.model.DMFeedbackViewModel
import com.ys.camera.beautiful.model.DMHsAiViewModel
import com.ys.camera.beautiful.model.DMMainViewModel
import com.ys.camera.beautiful.model.DMSplashViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.module
import com.ys.camera.beautiful.model.repository.datasource.MMDataSource
import app.camera.beauty.core.data.repository.DataRepository

object AppModules {
    val viewModelModule = module {
        viewModel { DMFeedbackViewModel(get()) }
        viewModel { DMSplashViewModel(get()) }
        viewModel { DMMainViewModel(get()) }
        viewModel { DMHsAiViewModel(get()) }
    }

    val dataModule = module {
        // single keeps one shared instance for the whole Koin application.
        single { MMDataSource() }
        single { DataRepository(get()) }
    }

    /**
     * pages gathers both modules so they can be loaded together.
     */
    val pages = listOf<Module>(
        viewModelModule,
        dataModule,
    )
}
