/*
 * Binds each item, a drawable resource id, into the iv_sticker ImageView of an item_stick row.
 */
package com.ys.camera.beautiful.ui.edit

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ys.camera.beautiful.R

class DMStickerSelectAdapter : BaseQuickAdapter<Int, BaseViewHolder>(R.layout.item_stick) {

    override fun convert(holder: BaseViewHolder, item: Int) {
        holder.setImageResource(R.id.iv_sticker, item)
    }
}
