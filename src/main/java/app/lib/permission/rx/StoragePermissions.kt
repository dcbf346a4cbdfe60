package app.lib.permission.rx

import android.Manifest
import android.os.Build

/** The permissions that let the app read the album: from API 33 on the two old ones are never granted. */
val storagePermissions: Array<String> =
    if (Build.VERSION.SDK_INT >= 33) arrayOf(Manifest.permission.READ_MEDIA_IMAGES)
    else arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
