/*
 * Supplies random ints from whatever Random a subclass returns.
 */
package runtime.random

import java.util.Random

abstract class BaseRandomProvider : RandomProvider() {
    abstract val random: Random

    override fun nextInt2(): Int {
        return random.nextInt()
    }
}
