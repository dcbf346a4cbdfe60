package com.ys.camera.beautiful.adapter

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ys.camera.beautiful.R
import com.ys.camera.beautiful.bean.DMChoosePicBean

/** The gallery grid with one selected picture at most: a tap on a picture's check mark selects it. */
class DMChoosePicAdapter(context: Context, data: MutableList<DMChoosePicBean>, type: Int) :
    BaseMultiItemQuickAdapter<DMChoosePicBean, BaseViewHolder>(data) {
    init {
        addItemType(1, R.layout.item_choose_pic)
        addChildClickViewIds(R.id.iv_choice)
    }

    override fun convert(holder: BaseViewHolder, item: DMChoosePicBean) {
        Glide.with(context).load(item.url).into(holder.getView<ImageView>(R.id.item_picture_bg))
        holder.setImageResource(R.id.iv_choice, if (item.isChecked) R.drawable.pic_checked else R.drawable.pic_unchecked)
    }

    fun clearSelection() = data.forEach { it.isChecked = false }

    fun setSelected(position: Int, selected: Boolean) {
        data[position].isChecked = selected
    }
}
