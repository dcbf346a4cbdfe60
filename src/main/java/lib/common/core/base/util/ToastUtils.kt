/*
 * Shows a short toast through the application-wide context, so no Activity has to be passed in.
 */
package lib.common.core.base.util

import android.widget.Toast
import com.ys.camera.beautiful.app.DMMyApplication

object ToastUtils {
    fun showToast(message: String?) {
        Toast.makeText(DMMyApplication.CONTEXT, message, Toast.LENGTH_SHORT).show()
    }
}
