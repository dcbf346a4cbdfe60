/*
 * Sets an ImageView's image or its background from a drawable resource id.
 */
package image.view.helper

import android.widget.ImageView

object BackgroundImageHelper {
    // 0 clears the image.
    fun applyDefault(view: ImageView, resId: Int) = view.setImageResource(resId)

    fun setBackgroundRes(view: ImageView, resId: Int) = view.setBackgroundResource(resId)
}
