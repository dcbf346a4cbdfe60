/*
 * Named callable whose call returns the value type V.
 */
package runtime.callable

interface ValueCallable<V> : NamedCallable<V>
