/*
 * setCorners stores one flag per corner, transform turns each flag into 0 or radius, and the cache
 * key carries both so Glide keeps differently shaped results apart.
 */
package com.ys.camera.beautiful.util

import android.content.Context
import android.graphics.Bitmap
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import java.security.MessageDigest

/** Crops the picture to the view and rounds its corners by radius pixels, except those setCorners keeps square. */
class RoundedTransform(context: Context, private val radius: Float) : BitmapTransformation() {
    /**
     * Order is left-top, right-top, left-bottom, right-bottom; all false by default, so all four
     * corners are round.
     */
    private var square = BooleanArray(4)

    fun setCorners(leftTop: Boolean, rightTop: Boolean, leftBottom: Boolean, rightBottom: Boolean) {
        square = booleanArrayOf(leftTop, rightTop, leftBottom, rightBottom)
    }

    private fun corner(i: Int) = if (square[i]) 0f else radius

    /**
     * Glide takes the radii as top-left, top-right, bottom-right, bottom-left, hence index 3
     * before 2.
     */
    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap =
        TransformationUtils.roundedCorners(
            pool, TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight),
            corner(0), corner(1), corner(3), corner(2)
        )

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update("RoundedTransform $radius ${square.joinToString()}".toByteArray())
    }
}
