// Stand-in for the com.ny.key account service (a sign-in-like service): it refuses and calls back
// with no keys.
package com.ny.key

object KeyInfro {
    fun getAcccount(appId: String, isDebug: Boolean, vendor: String, callBack: AccountCallBack) {
        callBack.zijieInfro(null, null)
    }
}
