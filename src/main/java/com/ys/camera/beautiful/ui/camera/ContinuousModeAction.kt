/*
 * Advances the activity's continuous count by one step each time it is invoked, then updates the
 * continuous button's top icon and the tip row to match. Each branch writes the new count first,
 * then swaps the icon, then shows or hides the tip and sets its label. Only the branches that go
 * to 5 and to 10 call applyFrameLayout.
 */
package com.ys.camera.beautiful.ui.camera

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.ys.camera.beautiful.R

// Cycles the continuous shooting mode: 1 -> 5 -> 10 -> 1 shots.
internal class ContinuousModeAction(
    private val activity: DMHomeCameraActivity,
) : () -> Unit {
    override fun invoke() {
        // A count other than 1, 5 or 10 falls to else and returns with nothing changed, so the
        // cycle only advances from one of those three values.
        when (activity.continuousCount) {
            1 -> {
                activity.continuousCount = 5
                activity.applyFrameLayout()
                val right: Drawable =
                    activity.resources.getDrawable(2131492940, null)
                // setCompoundDrawables draws a drawable only within bounds that are already set,
                // so the minimum width and height are applied first to show the icon at its own
                // size.
                right.setBounds(0, 0, right.minimumWidth, right.minimumHeight)
                activity.findViewById<TextView>(R.id.home_camera_image_continuous)
                    .setCompoundDrawables(null, right, null, null)
                activity.findViewById<LinearLayout>(R.id.home_camera_tip_continuous).visibility =
                    View.VISIBLE
                activity.findViewById<TextView>(R.id.home_camera_tip_continuous_model).text =
                    "5张连拍模式"
                return
            }
            5 -> {
                activity.continuousCount = 10
                activity.applyFrameLayout()
                val right: Drawable =
                    activity.resources.getDrawable(2131492939, null)
                right.setBounds(0, 0, right.minimumWidth, right.minimumHeight)
                activity.findViewById<TextView>(R.id.home_camera_image_continuous)
                    .setCompoundDrawables(null, right, null, null)
                activity.findViewById<LinearLayout>(R.id.home_camera_tip_continuous).visibility =
                    View.VISIBLE
                activity.findViewById<TextView>(R.id.home_camera_tip_continuous_model).text =
                    "10张连拍模式"
                return
            }
            10 -> {
                // Unlike the other two branches, going back to 1 does not call applyFrameLayout.
                activity.continuousCount = 1
                val right: Drawable = activity.resources.getDrawable(2131492938, null)
                right.setBounds(0, 0, right.minimumWidth, right.minimumHeight)
                activity.findViewById<TextView>(R.id.home_camera_image_continuous)
                    .setCompoundDrawables(null, right, null, null)
                activity.findViewById<LinearLayout>(R.id.home_camera_tip_continuous).visibility =
                    View.GONE
                // The label is cleared as well as the row being hidden, so no old count text is
                // left in it.
                activity.findViewById<TextView>(R.id.home_camera_tip_continuous_model).text = ""
                return
            }
            else -> return
        }
    }
}
