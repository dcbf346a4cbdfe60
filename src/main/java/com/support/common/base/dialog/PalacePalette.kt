package com.support.common.base.dialog

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import com.ys.camera.beautiful.R

/**
 * The grid-preset palette: the six preset icons in a row under the anchor. A tap closes it and
 * reports the preset, 1 to 6.
 */
class PalacePalette(context: Context) {
    private var listener: OnPaletteSelectedListener? = null
    private val row = LinearLayout(context)
    private val popup = PopupWindow(row, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)

    init {
        val icons = intArrayOf(R.mipmap.icon_palace_1, R.mipmap.icon_palace_2, R.mipmap.icon_palace_3,
            R.mipmap.icon_palace_4, R.mipmap.icon_palace_5, R.mipmap.icon_palace_6)
        icons.forEachIndexed { i, icon ->
            row.addView(ImageView(context).apply {
                setImageResource(icon)
                setOnClickListener {
                    popup.dismiss()
                    listener?.onSelected(i + 1)
                }
            })
        }
    }

    fun setOnPaletteSelected(l: OnPaletteSelectedListener) {
        listener = l
    }

    fun attach(anchor: View) = popup.showAsDropDown(anchor)

    // Marks the current preset; the others are dimmed.
    fun setRatio(current: Int) {
        for (i in 0 until row.childCount) row.getChildAt(i).alpha = if (i + 1 == current) 1f else 0.4f
    }

    interface OnPaletteSelectedListener {
        fun onSelected(index: Int)
    }
}
