package lib.common.core.base.util

import android.app.Activity
import android.content.Intent
import app.module.common.base.util.openAppSettings

/** Opens the page where this app's permissions are switched on. */
object PermissionHelper {
    fun openSettings(activity: Activity) = openAppSettings(activity)

    /** vivo's own permission manager for this app; the app-details page where it is missing. */
    fun openVivoSettings(activity: Activity) {
        try {
            activity.startActivity(
                Intent().setClassName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.SoftPermissionDetailActivity")
                    .putExtra("packagename", activity.packageName)
            )
        } catch (e: Exception) {
            openSettings(activity)
        }
    }
}
