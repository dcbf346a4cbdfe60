// Stand-in for the com.ny.key account service's callback.
package com.ny.key

open class AccountCallBack {
    open fun zijieInfro(ak: String?, sk: String?) {}
}
