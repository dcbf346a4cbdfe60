package com.ys.camera.beautiful.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ys.camera.beautiful.R
import com.ys.camera.beautiful.bean.DMChoosePicBean

/**
 * The gallery grid with several selected pictures: a tap on a picture toggles it. The tap arrives
 * from clickViewId (DMChoosePicAdapter takes it from the check mark).
 */
open class DMChoosePicAdapter2(data: MutableList<DMChoosePicBean>, type: Int, clickViewId: Int = R.id.item_picture_bg) :
    BaseMultiItemQuickAdapter<DMChoosePicBean, BaseViewHolder>(data) {
    init {
        addItemType(1, R.layout.item_choose_pic)
        addChildClickViewIds(clickViewId)
    }

    override fun convert(holder: BaseViewHolder, item: DMChoosePicBean) {
        Glide.with(context).load(item.url).into(holder.getView<ImageView>(R.id.item_picture_bg))
        holder.setImageResource(R.id.iv_choice, if (item.isChecked) R.drawable.pic_checked else R.drawable.pic_unchecked)
    }
}
