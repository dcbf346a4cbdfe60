package common.lib.core.core.util

import app.core.common.base.storage.PrefsHelper as Store

/** The home page's calls on the app's one key-value store. */
object PrefsHelper {
    fun getLong(key: String): Long = Store.of(Store.STORE).getLong(key, 0L)

    fun putLong(key: String, value: Long) = Store.of(Store.STORE).putLong(key, value)

    fun getInt(key: String): Int = Store.of(Store.STORE).getInt(key, 0)

    fun putInt(key: String, value: Int) = Store.of(Store.STORE).putInt(key, value)
}
