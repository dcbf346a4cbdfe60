package runtime

/** A function returning R (the callable family's root function type). */
interface TypedFunction<out R>
