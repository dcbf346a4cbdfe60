package appkit.common.base.ui.util

import android.app.Activity
import android.app.AlertDialog

// Tells the user that a step succeeded, in a dialog closed with 确定.
fun Activity.showSuccessDialog(message: String) {
    AlertDialog.Builder(this).setMessage(message).setPositiveButton("确定", null).show()
}
