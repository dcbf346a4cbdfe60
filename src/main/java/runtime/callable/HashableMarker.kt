/*
 * Marker type whose implementers must declare their own hashCode.
 */
package runtime.callable

interface HashableMarker<T> : Marker {
    override fun hashCode(): Int
}
