package com.ys.camera.beautiful.bean

/**
 * The newest version the server knows for this app, channel and config key.
 */
data class DMUpdateBean(
    val versionCode: Int,
    val versionName: String?,
    val content: String?,
    val downloadUrl: String?,
)
