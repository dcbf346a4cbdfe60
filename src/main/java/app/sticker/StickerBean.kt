/*
 * Mutable holder for one sticker's bitmap or resource id, on-screen bounds, rotation, centre point
 * and selection state.
 */
package app.sticker

import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.RectF

class StickerBean {
    var rectF: RectF? = null //记录贴纸的显示位置
    var remoteDst: Rect? = null
    var deleteDst: Rect? = null
    /**
     * Whole degrees only, since the field is an Int.
     */
    var degrees = 0 //贴纸旋转的角度
    var centerX = 0
    var centerY = 0
    var bitmap: Bitmap? = null
    var resId: Int? = null //图片id
    /**
     * Nullable, so readers must treat null as well as false.
     */
    var select: Boolean? = false //是否被选中

    override fun toString(): String {
        return "StickerBean(rectF=$rectF, remoteDst=$remoteDst, deleteDst=$deleteDst, degrees=$degrees, centerX=$centerX, centerY=$centerY, bitmap=$bitmap, resId=$resId, select=$select)"
    }
}
