package library.common.util.storage.sp

import app.core.common.base.storage.PrefsHelper

/** The app's one key-value store under the home page's name. */
object SpHelper {
    fun getInstance(): PrefsHelper = PrefsHelper.of(PrefsHelper.STORE)
}
