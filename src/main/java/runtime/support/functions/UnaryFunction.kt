package runtime.support.functions

/** A function of one argument. */
interface UnaryFunction<in P1, out R> {
    operator fun invoke(p1: P1): R
}
