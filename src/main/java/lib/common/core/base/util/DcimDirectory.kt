package lib.common.core.base.util

import android.os.Environment
import java.io.File

object DcimDirectory {
    // The public picture root (DCIM).
    fun getPath(): File = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
}
