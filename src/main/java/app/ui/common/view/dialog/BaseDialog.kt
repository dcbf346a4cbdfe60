/*
 * Abstract Dialog base that makes every subclass supply its own dismiss.
 */
package app.ui.common.view.dialog

import android.app.Dialog
import android.content.Context

abstract class BaseDialog protected constructor(context: Context) : Dialog(context) {
    abstract override fun dismiss()
}
