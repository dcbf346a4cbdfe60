package timer.countdown.core

import android.os.CountDownTimer
import widget.countdown.timer.CountdownListener

/**
 * The countdown before a continuous series: from start() it ticks every [interval] ms for
 * [millisInFuture] ms and reports each tick, the finish, or a stop to [listener].
 */
class CaptureCountDownTimer(private val millisInFuture: Long, private val interval: Long) {
    var listener: CountdownListener? = null
    private var timer: CountDownTimer? = null

    fun start() {
        timer?.cancel()
        timer = object : CountDownTimer(millisInFuture, interval) {
            override fun onTick(millisUntilFinished: Long) {
                listener?.onTick(millisUntilFinished)
            }

            override fun onFinish() {
                timer = null
                listener?.onFinish()
            }
        }.start()
    }

    // Stops a running countdown; onFinish then never comes.
    fun stop() {
        val running = timer ?: return
        running.cancel()
        timer = null
        listener?.onCancel()
    }
}
