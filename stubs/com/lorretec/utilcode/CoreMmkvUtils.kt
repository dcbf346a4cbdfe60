// Stand-in for the lorretec ad aggregator's MMKV helper: writes to the app's one key-value store.
package com.lorretec.utilcode

import app.core.common.base.storage.PrefsHelper

object CoreMmkvUtils {
    fun set(key: String, value: Any?) {
        val store = PrefsHelper.of(PrefsHelper.STORE)
        when (value) {
            is Boolean -> store.putBoolean(key, value)
            is Int -> store.putInt(key, value)
            is Long -> store.putLong(key, value)
            else -> store.putString(key, value?.toString())
        }
    }
}
