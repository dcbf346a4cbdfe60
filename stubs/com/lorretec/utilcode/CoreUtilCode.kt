// Stand-in for the lorretec ad aggregator's shaded copy of Blankj utilcode: initialises the real one.
package com.lorretec.utilcode

import android.app.Application
import com.blankj.utilcode.util.Utils

object CoreUtilCode {
    fun init(application: Application) {
        Utils.init(application)
    }
}
