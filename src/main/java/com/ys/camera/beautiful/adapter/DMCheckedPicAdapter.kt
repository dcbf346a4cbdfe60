/*
 * Loads each selected path into a thumbnail with Glide and passes a tap on an item's delete mark
 * to the listener with that item's adapter position; removing the item is up to the listener.
 */
package com.ys.camera.beautiful.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ys.camera.beautiful.R

/** The strip of selected picture paths; each thumbnail has a delete mark. */
class DMCheckedPicAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_checked_pic) {
    private var onDeleteListener: OnDeleteListener? = null

    interface OnDeleteListener {
        fun delete(pos: Int)
    }

    init {
        // Only views listed here raise child clicks, so the delete mark has to be registered for
        // the listener below to fire.
        addChildClickViewIds(R.id.iv_checked_delete)
        setOnItemChildClickListener { _, _, position -> onDeleteListener?.delete(position) }
    }

    fun setOnDeleteListener(listener: OnDeleteListener) {
        onDeleteListener = listener
    }

    override fun convert(holder: BaseViewHolder, item: String) {
        Glide.with(context).load(item).into(holder.getView<ImageView>(R.id.iv_checked_pic))
    }
}
