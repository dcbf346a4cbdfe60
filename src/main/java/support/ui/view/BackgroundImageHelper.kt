/*
 * Sets only the TextView's text colour; no background is touched.
 */
package support.ui.view

import android.widget.TextView

object BackgroundImageHelper {
    fun setColor(view: TextView, color: Int) = view.setTextColor(color)
}
