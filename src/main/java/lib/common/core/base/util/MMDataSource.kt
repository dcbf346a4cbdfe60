package lib.common.core.base.util

import android.os.Environment
import java.io.File

object MMDataSource {
    // The public picture root (DCIM).
    fun getPath(): File = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
}
