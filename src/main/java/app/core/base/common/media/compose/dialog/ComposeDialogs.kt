package app.core.base.common.media.compose.dialog

import android.app.AlertDialog
import android.content.Context

/** The spinner shown while the picture is being composed. */
class LoadingDialog(context: Context) : android.app.ProgressDialog(context) {
    init {
        setMessage("正在合成，请稍候…")
    }
}

/** Tells that composing failed. */
class ProgressDialog(context: Context) : AlertDialog(context) {
    init {
        setMessage("图像合成失败，请重新合成")
        setButton(BUTTON_POSITIVE, "确定") { _, _ -> }
    }
}
