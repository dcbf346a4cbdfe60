/*
 * Abstract source of random ints with a serializable shared default.
 */
package runtime.random

import java.io.Serializable

import runtime.platform.PlatformSupport

abstract class RandomProvider {
    abstract fun nextInt2(): Int

    companion object {
        val DEFAULT: DefaultProvider = DefaultProvider
        /**
         * Built once when the companion loads; DEFAULT forwards every nextInt2 call here.
         */
        val threadSafe: RandomProvider = PlatformSupport.INSTANCE.defaultRandom()
    }

    /**
     * Being an object, it is the single instance that DEFAULT refers to.
     */
    object DefaultProvider : RandomProvider(), Serializable {
        override fun nextInt2(): Int {
            return threadSafe.nextInt2()
        }

        // Serialized through a proxy so that reading it back yields the shared instance.
        private fun writeReplace(): Any = SerialProxy

        object SerialProxy : Serializable {
            const val serialVersionUID = 0L

            private fun readResolve(): Any = DEFAULT
        }
    }
}
