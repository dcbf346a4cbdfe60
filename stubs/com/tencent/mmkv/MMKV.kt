// Stand-in for MMKV, whose native library has no JVM build: initialize only, as the app uses it.
package com.tencent.mmkv

import android.content.Context

class MMKV {
    companion object {
        @JvmStatic
        fun initialize(context: Context): String = context.filesDir.absolutePath + "/mmkv"
    }
}
