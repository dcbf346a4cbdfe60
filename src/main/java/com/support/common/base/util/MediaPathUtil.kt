package com.support.common.base.util

import android.content.Context
import android.net.Uri

object MediaPathUtil {
    // The home page passes file Uris (its own captures), whose path is the file's path.
    fun getRealPath(context: Context, uri: Uri?): String? = uri?.path
}
