/*
 * Walks down the cause chain past nested CancellationExceptions and returns the first cause that
 * is not a cancellation. It returns the receiver when the chain ends in null or in a cancellation
 * that is its own cause.
 */
package http.copy.util

import java.util.concurrent.CancellationException

public fun Throwable.unwrapCancellation(): Throwable {
    var cause: Throwable? = this

    while (true) {
        when (cause) {
            is CancellationException -> {
                val result = cause.cause
                if (cause != result) {
                    cause = result
                } else {
                    return this
                }
            }

            else -> {
                return cause ?: this
            }
        }
    }
}
