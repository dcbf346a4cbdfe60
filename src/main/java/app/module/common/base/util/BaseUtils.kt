package app.module.common.base.util

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.SystemClock
import android.provider.Settings
import android.view.View
import android.widget.Toast
import com.blankj.utilcode.util.BarUtils
import com.ys.camera.beautiful.app.DMMyApplication

fun showToast(message: String?) {
    Toast.makeText(DMMyApplication.CONTEXT, message, Toast.LENGTH_SHORT).show()
}

/** Opens the system page of this app's details, where its permissions are switched on. */
fun openAppSettings(activity: Activity) {
    activity.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null)))
}

/** Click listener that ignores repeated taps on the same view within 500 ms. */
object ClickUtils {
    private const val GAP = 500L

    interface OnEventClickListener {
        fun onEventClick()
    }

    fun doOnClick(view: View, listener: OnEventClickListener) {
        var last = -GAP
        view.setOnClickListener {
            val now = SystemClock.elapsedRealtime()
            if (now - last >= GAP) {
                last = now
                listener.onEventClick()
            }
        }
    }
}

/** Transparent status bar with dark icons; a top bar moved down below it. */
object StatusBarUtil {
    fun setMargin(activity: Activity, view: View) = BarUtils.addMarginTopEqualStatusBarHeight(view)

    fun darkMode(activity: Activity) {
        BarUtils.setStatusBarColor(activity, Color.TRANSPARENT)
        BarUtils.setStatusBarLightMode(activity, true)
    }
}
