/*
 * Mapper fixed to Any keys and values, whose call returns Any.
 */
package runtime.callable

interface ValueMapper :
    Mapper<Any, Any>,
    ValueCallable<Any>
