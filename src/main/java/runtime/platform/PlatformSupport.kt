package runtime.platform

import runtime.random.RandomProvider
import runtime.random.ThreadLocalRandomProvider

/** The platform layer: gives the thread-safe random source behind RandomProvider.DEFAULT. */
open class PlatformSupport {
    open fun defaultRandom(): RandomProvider = ThreadLocalRandomProvider()

    companion object {
        @JvmField
        val INSTANCE = PlatformSupport()
    }
}
