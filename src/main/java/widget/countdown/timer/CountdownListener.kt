package widget.countdown.timer

/** Listener of the capture countdown (timer.countdown.core.CaptureCountDownTimer). */
interface CountdownListener {
    fun onTick(millisUntilFinished: Long)
    fun onFinish()
    fun onCancel()
}
