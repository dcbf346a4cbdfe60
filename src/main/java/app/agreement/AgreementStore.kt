/*
 * Saves and reads an agreement flag in shared preferences.
 */
package app.agreement

import app.core.common.base.storage.PrefsHelper

object AgreementStore {
    fun setAgreed(isAgreed: Boolean) {
        PrefsHelper.of("app_config").putBoolean("agreement_status", isAgreed)
    }

    fun isAgreed(): Boolean {
        // Returns false until setAgreed has stored a value.
        return PrefsHelper.of("app_config").getBoolean("agreement_status", false)
    }
}
