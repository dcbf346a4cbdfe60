package lib.common.core.app.util

import app.core.common.base.storage.PrefsHelper

/** The splash's and the agreement dialog's view of the app's one key-value store. */
object AppPrefs {
    private val store get() = PrefsHelper.of(PrefsHelper.STORE)

    fun putString(key: String, value: String?) = store.putString(key, value)

    fun getString(key: String): String? = store.getString(key, null)

    fun putFlag(key: String, value: Boolean) = store.putBoolean(key, value)

    fun getFlag(key: String): Boolean = store.getBoolean(key, false)
}
