/*
 * Gives each thread its own Random instead of sharing one.
 */
package runtime.random

import java.util.Random

class ThreadLocalRandomProvider : BaseRandomProvider() {
    private val randomStorage: ThreadLocal<Random> = object : ThreadLocal<Random>() {
        // Runs on a thread's first get, creating that thread's Random.
        public override fun initialValue(): Random {
            return Random()
        }
    }

    override val random: Random
        get() = randomStorage.get()
}
