/*
 * Lets the user place stickers over an image and save the combined result. The intent supplies an
 * edit type and an image URI, and the sticker view and horizontal sticker picker are set up only
 * when the edit type is 2, which is also the default. Picking a sticker records statistics for
 * four particular drawables and then adds it to the sticker view. Tapping save goes through
 * showLuckDialog first; its callback reads the view's cropped bitmap, writes it out with
 * ImageSaver and asks the media scanner to index the file. It then recycles the bitmap, clears the
 * stickers and closes the screen.
 */
package com.ys.camera.beautiful.ui.edit

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.di.module.viewmodel.showLuckDialog
import com.ys.camera.beautiful.R
import com.ys.camera.beautiful.ui.base.BaseDMActivity
import app.common.base.core.utils.ViewClickHelper
import app.common.base.core.utils.ToolbarHelper
import app.common.base.core.utils.ImageSaver
import app.common.base.core.utils.ToastUtil
import app.common.base.core.utils.StickerStatistics

class DMPhotoEditBaseActivity : BaseDMActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_photo_edit_base
    }

    override fun initData() {
    }

    /**
     * Comes from the "edit_type" extra. Only the value 2 shows the sticker controls and lets
     * saveBitmap do anything; any other value leaves both inactive.
     */
    private var editType = 2
    private var imageUri = ""

    override fun initView(savedInstanceState: Bundle?) {

        val rl_top = findViewById<RelativeLayout>(R.id.rl_top)
        ToolbarHelper.setupTopBar(this, rl_top)
        ToolbarHelper.init(this)
        editType = intent.getIntExtra("edit_type", 2)
        imageUri = intent.getStringExtra("imageUri").toString()

        val tv_save = findViewById<TextView>(R.id.tv_save)
        ViewClickHelper.bindClick(tv_save, object : ViewClickHelper.OnClickListener {
            override fun onClick() {
                (this@DMPhotoEditBaseActivity).showLuckDialog {
                    saveBitmap()
                }
            }
        })
        val iv_back = findViewById<ImageView>(R.id.iv_back)
        iv_back.setOnClickListener {
            finish()
        }

        if (editType == 2) {
            findViewById<DMStickerView>(R.id.sticker_view).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.rl_bottom_2).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_title).text = "贴纸"
            // post queues setImgUris on the view's message queue, so it runs after initView
            // returns rather than during it.
            findViewById<DMStickerView>(R.id.sticker_view).post {
                (findViewById<DMStickerView>(R.id.sticker_view)).setImgUris(imageUri)
            }

            val recycler_view2_linearLayoutManager = LinearLayoutManager(this)
            recycler_view2_linearLayoutManager.orientation = RecyclerView.HORIZONTAL // 横向
            findViewById<RecyclerView>(R.id.recycler_view2).layoutManager =
                recycler_view2_linearLayoutManager
            val recycler_view2_mAdapter = DMStickerSelectAdapter()
            findViewById<RecyclerView>(R.id.recycler_view2).adapter = recycler_view2_mAdapter
            recycler_view2_mAdapter.setOnItemClickListener { adapter, view, position ->
                val stickerId = adapter.data[position] as Int
                when (stickerId) {
                    R.drawable.img_33 -> {
                        StickerStatistics.onStickerSelected("sticker_7")
                        StickerStatistics.setStickerFlag(
                            "sticker_7",
                            true
                        )
                    }

                    R.drawable.img_34 -> {
                        StickerStatistics.onStickerSelected("sticker_8")
                        StickerStatistics.setStickerFlag(
                            "sticker_8",
                            true
                        )
                    }

                    R.drawable.img_35 -> {
                        StickerStatistics.onStickerSelected("sticker_9")
                        StickerStatistics.setStickerFlag(
                            "sticker_9",
                            true
                        )
                    }

                    R.drawable.img_36 -> {
                        StickerStatistics.onStickerSelected("sticker_10")
                        StickerStatistics.setStickerFlag(
                            "sticker_10",
                            true
                        )
                    }
                }
                addSticker(stickerId)
            }
            // Filling the adapter from stickerIds sets the positions that the click handler
            // indexes.
            recycler_view2_mAdapter.setNewData(stickerIds)
        }
    }
    /**
     * Thirty drawable ids, shown in the picker in this order.
     */
    private var stickerIds = mutableListOf<Int>(
        R.drawable.img_11,
        R.drawable.img_12,
        R.drawable.img_13,
        R.drawable.img_14,
        R.drawable.img_15,
        R.drawable.img_16,
        R.drawable.img_17,
        R.drawable.img_18,
        R.drawable.img_19,
        R.drawable.img_20,
        R.drawable.img_21,
        R.drawable.img_22,
        R.drawable.img_23,
        R.drawable.img_24,
        R.drawable.img_25,
        R.drawable.img_26,
        R.drawable.img_27,
        R.drawable.img_28,
        R.drawable.img_29,
        R.drawable.img_30,
        R.drawable.img_31,
        R.drawable.img_32,
        R.drawable.img_33,
        R.drawable.img_34,
        R.drawable.img_35,
        R.drawable.img_36,
        R.drawable.img_37,
        R.drawable.img_38,
        R.drawable.img_39,
        R.drawable.img_40,
    )


    /**
     * Passes the id to the sticker view; a false return only shows a toast, and nothing else
     * changes.
     */
    fun addSticker(id:Int) {
        if (!findViewById<DMStickerView>(R.id.sticker_view).addSticker(id)) {
            ToastUtil.showToast("最多添加10张贴图")
        }
    }

    private fun saveBitmap() {
        if (editType == 2) {
            // A null crop shows the failure toast and keeps the screen open with its stickers.
            val bitmap = (findViewById<DMStickerView>(R.id.sticker_view)).cropBitmap
            if (bitmap != null) {
                notifyMediaScanner(bitmap)
                // Recycled after notifyMediaScanner returns, so the bitmap must not be touched
                // afterwards.
                bitmap.recycle()
                findViewById<DMStickerView>(R.id.sticker_view).clear()//删除所有的贴图

                ToastUtil.showToast("保存成功")
                finish()
            } else {
                ToastUtil.showToast("保存失败了")
            }
        }
    }


    private fun notifyMediaScanner(bitmap: Bitmap) {
        val fileName = ImageSaver.saveImage(bitmap, this)
        try {
            this.sendBroadcast(
                Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.parse("file://$fileName")
                )
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
