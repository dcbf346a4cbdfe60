/*
 * Sets a view's visibility to VISIBLE, INVISIBLE or GONE as given.
 */
package ext.core.core

import android.view.View

fun setViewVisibility(view: View, visibility: Int) {
    view.visibility = visibility
}
