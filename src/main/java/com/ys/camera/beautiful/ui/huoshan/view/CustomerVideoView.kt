package com.ys.camera.beautiful.ui.huoshan.view

import android.content.Context
import android.util.AttributeSet
import android.widget.VideoView

/** A VideoView that fills the space its layout gives it, whatever the video's own size. */
class CustomerVideoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : VideoView(context, attrs) {
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec))
    }
}
