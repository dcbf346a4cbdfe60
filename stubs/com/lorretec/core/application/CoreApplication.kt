// Stand-in for the lorretec ad aggregator's application hook: nothing to set up without the SDK.
package com.lorretec.core.application

import android.app.Application

object CoreApplication {
    fun onCreate(application: Application) {}
}
