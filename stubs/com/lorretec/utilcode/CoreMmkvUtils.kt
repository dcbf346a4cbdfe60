// Stand-in for the lorretec ad aggregator's MMKV helper: writes to the app's one key-value store.
package com.lorretec.utilcode

import app.core.common.base.storage.PrefsHelper

object CoreMmkvUtils {
    fun set(key: String, value: Boolean) {
        PrefsHelper.of(PrefsHelper.STORE).putBoolean(key, value)
    }
}
