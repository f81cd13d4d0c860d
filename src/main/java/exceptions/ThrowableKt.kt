package exceptions

/**
 * Attach [cause] exception as origin for this one.
 */
public fun Throwable.attachCause(cause: Throwable) {
    // initCause throws IllegalStateException if this throwable already has a cause, and
    // IllegalArgumentException if cause is this throwable itself.
    initCause(cause)
}
