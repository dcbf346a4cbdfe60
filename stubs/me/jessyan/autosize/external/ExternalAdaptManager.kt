// Stand-in for AndroidAutoSize's ExternalAdaptManager: keeps the activities left out of adaptation.
package me.jessyan.autosize.external

class ExternalAdaptManager {
    private val cancelAdaptList = mutableSetOf<String>()

    @Synchronized
    fun addCancelAdaptOfActivity(targetClass: Class<*>): ExternalAdaptManager {
        cancelAdaptList.add(targetClass.canonicalName!!)
        return this
    }

    @Synchronized
    fun isCancelAdapt(targetClass: Class<*>): Boolean = cancelAdaptList.contains(targetClass.canonicalName)
}
