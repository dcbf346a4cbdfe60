package app.core.lib.common.util

import android.app.Application

object AppInitializer {
    /** The app's own start-up work in the main process; the SDKs are set up by DMMyApplication. */
    fun init(application: Application) {}
}
