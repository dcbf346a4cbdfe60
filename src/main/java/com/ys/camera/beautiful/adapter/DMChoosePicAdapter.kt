package com.ys.camera.beautiful.adapter

import android.content.Context
import com.ys.camera.beautiful.R
import com.ys.camera.beautiful.bean.DMChoosePicBean

/** The gallery grid with one selected picture at most: a tap on a picture's check mark selects it. */
class DMChoosePicAdapter(context: Context, data: MutableList<DMChoosePicBean>, type: Int) :
    DMChoosePicAdapter2(data, type, R.id.iv_choice) {

    fun clearSelection() = data.forEach { it.isChecked = false }

    fun setSelected(position: Int, selected: Boolean) {
        data[position].isChecked = selected
    }
}
