package app.camera.core.common.util

import android.os.SystemClock
import android.view.View

/** Click binding that ignores a repeat within the given interval (500 ms unless told). */
object ClickAnimator {
    interface Listener {
        fun onClick()
    }

    fun bindClick(view: View, listener: Listener) = bindClickDelayed(view, 500L, listener)

    fun bindClickDelayed(view: View, interval: Long, listener: Listener) {
        var last = 0L
        view.setOnClickListener {
            val now = SystemClock.elapsedRealtime()
            if (last == 0L || now - last >= interval) {
                last = now
                listener.onClick()
            }
        }
    }
}
