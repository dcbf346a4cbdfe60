/*
 * Shows an unlock prompt in one of two modes. GIF mode advertises a feature with a slogan, an
 * animated image and a random usage percentage. The other mode offers unlocking after a rewarded
 * video, plus an optional try button. The popup type picks both the slogan and the background
 * image, and taps on the unlock area or the try button notify the optional UnlockCallback before
 * dismissing.
 */
package pelnovia.app.ui.popup.dialog

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.ys.camera.beautiful.R

import java.util.Random

class UnlockHomeDialog(
    context: Context,
    private var popupType: Int,
    private var isGifMode: Boolean,
    private var showTryButton: Boolean
) : BasePopup(context) {

    // Layout resource ID
    override fun getLayoutRes(): Int = 2131427540

    override fun getCustomHeader() = null
    override fun getCustomFooter() = null
    override fun getWidthRatio(): Float = 0.8f

    private var dataSource: UnlockCallback? = null

    interface UnlockCallback {
        fun onUnlock()
        fun onTry()
    }

    override fun bindViews() {
        if (isGifMode) {
            val hintText =
                when (popupType) {
                    1 -> "任意照片 大片处理"
                    2 -> "风格转换 轻松一键"
                    3 -> "图像清晰 一键去雾"
                    4 -> "图片修复 自由拉伸"
                    5 -> "网红打卡 爆款漫画"
                    else -> "任意照片 大片处理"
                }
            findViewById<TextView>(R.id.tv_hint).text = hintText

            findViewById<TextView>(R.id.tv_unlock_home_pop).text = "试试看"
            // The result lies between 80 and 100 inclusive; a draw of 7 shows "87%的用户都在玩".
            val randomNumber = Random().nextInt(21) + 80  // 80 + 0~20
            findViewById<TextView>(R.id.tv_try_home_popup).text = "$randomNumber%的用户都在玩"
            findViewById<ImageView>(R.id.iv_unlock_home_popup).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_gif_recommend).visibility = View.VISIBLE
            // Animated recommendation GIF resource ID
            Glide.with(context)
                .asGif()
                .load(2131492882)
                .into(findViewById<ImageView>(R.id.iv_gif_recommend))
        } else {
            val hintText = "观看激励视频后解锁"
            findViewById<TextView>(R.id.tv_hint).text = hintText

            findViewById<TextView>(R.id.tv_unlock_home_pop).text = "立即解锁"
            findViewById<TextView>(R.id.tv_try_home_popup).text = "先试试"
            findViewById<ImageView>(R.id.iv_unlock_home_popup).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_gif_recommend).visibility = View.GONE
            // showTryButton applies only in this mode; in GIF mode the try text keeps whatever
            // visibility the layout gives it.
            if (showTryButton) {
                findViewById<TextView>(R.id.tv_try_home_popup).visibility = View.VISIBLE
            } else {
                findViewById<TextView>(R.id.tv_try_home_popup).visibility = View.GONE
            }
        }

        // Runs in both modes, so the background depends only on popupType.
        setBackgroundByType(popupType)

        findViewById<LinearLayout>(R.id.ll_unlock_home_popup).setOnClickListener {
            dataSource?.onUnlock()
            dismiss()
        }
        // In GIF mode this view shows the percentage text, yet tapping it still calls onTry.
        findViewById<TextView>(R.id.tv_try_home_popup).setOnClickListener {
            dataSource?.onTry()
            dismiss()
        }

        findViewById<ImageView>(R.id.iv_close_home_popup).setOnClickListener {
            dismiss()
        }
    }

    // Picks the popup background image resource ID for the given popup type
    private fun setBackgroundByType(popupType: Int) {
        // Types without their own entry, such as 2 or 5, get the same image as type 1.
        val resId: Int =
            when (popupType) {
                1 -> 2131492919
                3 -> 2131492928
                4 -> 2131492992
                8 -> 2131492914
                9 -> 2131492927
                20 -> 2131492917
                else -> 2131492919
            }
        // The safe call skips setting the background when the layout has no such view.
        findViewById<ImageView>(R.id.iv_bg_home_popup)?.setBackgroundResource(resId)
    }

    /**
     * The listener is read when a button is tapped, so it can be set after binding; with null,
     * taps only dismiss.
     */
    fun setListener(l: UnlockCallback?) {
        dataSource = l
    }
}
