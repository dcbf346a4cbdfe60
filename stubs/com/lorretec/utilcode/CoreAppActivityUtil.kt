// Stand-in for the lorretec ad aggregator's activity registry: keeps the activities added to it.
package com.lorretec.utilcode

import android.app.Activity

class CoreAppActivityUtil private constructor() {
    private val activities = mutableListOf<Activity>()

    fun addActivity(activity: Activity) {
        activities.removeAll { it.isDestroyed }
        activities.add(activity)
    }

    fun getActivity(clazz: Class<*>): Activity? =
        activities.lastOrNull { it.javaClass == clazz && !it.isDestroyed }

    companion object {
        private val INSTANCE = CoreAppActivityUtil()

        fun getInstance(): CoreAppActivityUtil = INSTANCE
    }
}
