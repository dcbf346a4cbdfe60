/*
 * Declares an empty interface that other types extend as a tag.
 */
package runtime.callable

interface Marker
