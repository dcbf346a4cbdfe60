/*
 * Keyed lookup that is also a named callable and one-argument function.
 */
package runtime.callable

import runtime.support.functions.UnaryFunction

interface Mapper<T, V> :
    ValueCallable<V>,
    UnaryFunction<T, V> {

    fun get(key: T): V

    /**
     * Exposes this mapper as an untyped named callable.
     */
    fun asCallable(): MappedCallable

    interface MappedCallable : NamedHashable<Any>, UnaryFunction<Any?, Any?> {
        override fun call(vararg args: Any?): Any
    }
}
