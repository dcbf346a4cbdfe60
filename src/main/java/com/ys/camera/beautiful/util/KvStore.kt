package com.ys.camera.beautiful.util

import app.core.common.base.storage.PrefsHelper

// The camera page's key-value names, all reading and writing the app's one store (PrefsHelper).

object KvStore {
    fun getInstance() = this

    fun getBoolean(key: String, default: Boolean) = PrefsHelper.of(PrefsHelper.STORE).getBoolean(key, default)
}

object SpUtil {
    fun getBoolean(key: String) = PrefsHelper.of(PrefsHelper.STORE).getBoolean(key, false)

    fun put(key: String, value: Boolean) = PrefsHelper.of(PrefsHelper.STORE).putBoolean(key, value)
}

/** Values of any stored type; the default's type tells which one is read. */
object SpStore {
    fun getInstance() = this

    fun get(key: String, default: Any): Any {
        val store = PrefsHelper.of(PrefsHelper.STORE)
        return when (default) {
            is Int -> store.getInt(key, default)
            is Long -> store.getLong(key, default)
            is Boolean -> store.getBoolean(key, default)
            else -> store.getString(key, default.toString()) ?: default
        }
    }

    fun put(key: String, value: Any) {
        val store = PrefsHelper.of(PrefsHelper.STORE)
        when (value) {
            is Int -> store.putInt(key, value)
            is Long -> store.putLong(key, value)
            is Boolean -> store.putBoolean(key, value)
            else -> store.putString(key, value.toString())
        }
    }
}
