package app.ui.common.view.dialog

import android.app.Dialog

/**
 * Every subclass must supply its own dismiss(), since it is redeclared abstract here.
 */
abstract class BaseDialog protected constructor() : Dialog(null) {
    abstract override fun dismiss()
}
