package app.core.lib.common.util

import android.content.Context
import android.content.pm.PackageManager

object ChannelUtil {
    /** The channel from the manifest's UMENG_CHANNEL meta-data, "official" when it is missing. */
    fun getChannel(context: Context): String {
        return try {
            val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            info.metaData?.getString("UMENG_CHANNEL") ?: "official"
        } catch (e: PackageManager.NameNotFoundException) {
            "official"
        }
    }
}
