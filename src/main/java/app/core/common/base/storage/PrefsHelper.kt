package app.core.common.base.storage

import android.content.Context
import android.content.SharedPreferences
import com.ys.camera.beautiful.app.DMMyApplication

/**
 * The app's key-value store. Every key-value helper of the app reads and writes through
 * `PrefsHelper.of(STORE)`, so a key written under one helper's name is read under another's.
 */
class PrefsHelper private constructor(private val prefs: SharedPreferences) {
    fun getBoolean(key: String, default: Boolean): Boolean = prefs.getBoolean(key, default)
    fun putBoolean(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()
    fun getString(key: String, default: String?): String? = prefs.getString(key, default)
    fun putString(key: String, value: String?) = prefs.edit().putString(key, value).apply()
    fun getInt(key: String, default: Int): Int = prefs.getInt(key, default)
    fun putInt(key: String, value: Int) = prefs.edit().putInt(key, value).apply()
    fun getLong(key: String, default: Long): Long = prefs.getLong(key, default)
    fun putLong(key: String, value: Long) = prefs.edit().putLong(key, value).apply()
    fun clear() = prefs.edit().clear().apply()

    companion object {
        const val STORE = "app_config"

        fun of(name: String): PrefsHelper =
            PrefsHelper(DMMyApplication.CONTEXT.getSharedPreferences(name, Context.MODE_PRIVATE))
    }
}
