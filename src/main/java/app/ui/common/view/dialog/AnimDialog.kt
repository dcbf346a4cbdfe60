/*
 * Dialog base whose subclasses supply the layout, dim amount and animators: onCreate builds the
 * window, show starts the enter animator once the window is up, and dismiss holds back the real
 * dismissal until the exit animator ends.
 */
package app.ui.common.view.dialog

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Window

/**
 * Base of the app's dialogs: content from getLayoutId() on a transparent, dimmed window, then
 * initView(). The enter animator plays on show, and dismissing waits for the exit animator.
 */
abstract class AnimDialog(context: Context) : Dialog(context) {
    abstract fun getLayoutId(): Int
    abstract fun initView()
    abstract fun initEnterAnimator(): AnimatorSet?
    abstract fun initExitAnimator(): AnimatorSet?
    abstract fun initDimAmount(): Float

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A window feature has to be requested before setContentView adds content, so this order
        // cannot be swapped.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(getLayoutId())
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setDimAmount(initDimAmount())
        initView()
    }

    override fun show() {
        super.show()
        // The enter animator starts after super.show(), which runs onCreate the first time, so the
        // views it animates already exist.
        initEnterAnimator()?.start()
    }

    override fun dismiss() {
        // Each dismiss asks for the exit animator anew; with null the dialog closes at once.
        val exit = initExitAnimator()
        if (exit == null) {
            super.dismiss()
            return
        }
        exit.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // Calling the superclass directly is needed, since plain dismiss() here would
                // re-enter this override and start the exit animator again.
                super@AnimDialog.dismiss()
            }
        })
        exit.start()
    }
}
