package pelnovia.app.ui.popup.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout

/**
 * Base of the popups: the optional header, the getLayoutRes() content and the optional footer in
 * one column, getWidthRatio() of the screen wide; bindViews() runs once the content is set.
 */
abstract class BasePopup(context: Context) : Dialog(context) {
    abstract fun getLayoutRes(): Int
    abstract fun getCustomHeader(): View?
    abstract fun getCustomFooter(): View?
    abstract fun getWidthRatio(): Float
    abstract fun bindViews()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        getCustomHeader()?.let { root.addView(it) }
        LayoutInflater.from(context).inflate(getLayoutRes(), root, true)
        getCustomFooter()?.let { root.addView(it) }
        setContentView(root)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setLayout(
            (context.resources.displayMetrics.widthPixels * getWidthRatio()).toInt(),
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        bindViews()
    }
}
