/*
 * Shows a permission hint dialog whose title and settings path depend on the type passed in, 1 for
 * camera and 2 for storage. BasePopup uses the overrides here for layout, width and view binding.
 * Only the cancel button reports to the optional CancelCallback, while both buttons close the
 * dialog.
 */
package pelnovia.app.ui.popup.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.widget.TextView

import com.qq.e.R
import com.ys.camera.beautiful.R as AppR

class PermissionTipDialog(context: Context, type: Int) : BasePopup(context) {
    // Layout resource ID
    override fun getLayoutRes()  = 2131427527

    override fun getCustomHeader() = null

    override fun getCustomFooter() = null

    override fun getWidthRatio(): Float = 0.8f

    private var permissionType = type;
    private var appContext: Context? = null
    private var dataSource: CancelCallback? = null

    init {
        appContext = context
    }

    interface CancelCallback {
        fun onCancel()
    }

    @SuppressLint("SetTextI18n")
    override fun bindViews() {
        // Any type other than 1 or 2 leaves the title and content text as the layout defines them.
        when(permissionType){
        // 相机权限
                1 -> {
                    findViewById<TextView>(AppR.id.permission_tip_wm_title).text = "无法使用相机"
                    findViewById<TextView>(AppR.id.permission_tip_wm_content).text = "在【设置】>【应用程序】>【" +
                            appContext?.getResources()?.getString(R.string.app_name) +
                            "】>【权限】>【相机】中启用照相机"
                }
        // 存储权限
                2 -> {
                    findViewById<TextView>(AppR.id.permission_tip_wm_title).text = "无法使用存储权限"
                    findViewById<TextView>(AppR.id.permission_tip_wm_content).text = "在【设置】>【应用程序】>【" +
                            appContext?.getResources()?.getString(R.string.app_name) +
                            "】>【权限】>【存储】中启用照片存储权限"
                }
            }

            // 关闭弹窗
        findViewById<TextView>(AppR.id.bt_cancle).setOnClickListener {
            // The callback is read at click time, so setListener may be called after binding; with
            // no listener the dialog just closes.
            dataSource?.onCancel()
            dismiss()
        }

        findViewById<TextView>(AppR.id.bt_quit).setOnClickListener {
            dismiss()
        }

    }

    fun setListener(l: CancelCallback?){
        dataSource = l
    }

}
