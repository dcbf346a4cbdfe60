// Stand-in for AndroidAutoSize's ExternalAdaptManager: takes the activities left out of adaptation;
// the stand-in adapts no activity, so it keeps nothing.
package me.jessyan.autosize.external

class ExternalAdaptManager {
    fun addCancelAdaptOfActivity(targetClass: Class<*>): ExternalAdaptManager = this
}
