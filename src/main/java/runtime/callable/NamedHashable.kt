/*
 * Joins a named callable and a typed function with one result type.
 */
package runtime.callable

import runtime.TypedFunction

interface NamedHashable<R> : NamedCallable<R>, TypedFunction<R>
