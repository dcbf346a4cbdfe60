package com.ys.camera.beautiful.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

/** One gallery picture: its file path, its grid view type (1 one cell, 2 a whole row) and whether it is selected. */
class DMChoosePicBean(val url: String, override val itemType: Int) : MultiItemEntity {
    var isChecked = false
}
