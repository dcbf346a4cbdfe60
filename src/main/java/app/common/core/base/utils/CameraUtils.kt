package app.common.core.base.utils

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings

object CameraUtils {
    // Opens the app's page in the system settings, where a refused permission can be turned on.
    fun resetCamera(activity: Activity) {
        activity.startActivity(
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null))
        )
    }
}
