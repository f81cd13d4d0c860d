/*
 * Copies a ByteReadChannel into a new channel filled by a writer coroutine that runs in
 * GlobalScope with the caller's context. After every read it reports the running byte total to the
 * listener.
 */
package http.copy.util

import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.pool.ByteArrayPool
import io.ktor.utils.io.readAvailable
import io.ktor.utils.io.writer
import kotlinx.coroutines.GlobalScope
import kotlin.coroutines.CoroutineContext

/**
 * Copies this channel into a new channel, reporting the copied byte count to [listener].
 */
public fun ByteReadChannel.copyTo(
    userCoroutineContext: CoroutineContext,
    contentLength: Long?,
    listener: suspend (bytesCopied: Long, contentLength: Long) -> Unit
): ByteReadChannel {
    // The second argument turns on auto-flush, so each written chunk reaches readers without an
    // explicit flush.
    return GlobalScope.writer(
        userCoroutineContext,
        true
    ) {
        val byteReadChannel = this@copyTo
        val byteWriteChannel = channel
        var bytesCopied = 0L

        val pool = ByteArrayPool
        val buffer =
            pool.borrow()
        // A null contentLength is reported to the listener as -1.
        val constSize = contentLength ?: -1L
        try {
            while (!byteReadChannel.isClosedForRead) {
                val count = byteReadChannel.readAvailable(buffer)
                byteWriteChannel.writeFully(buffer, 0, count)
                bytesCopied += count
                listener(bytesCopied, constSize)
            }
            // The source's close cause, or null on a normal end, closes the output the same way.
            val exception = byteReadChannel.closedCause
            byteWriteChannel.close(exception)

            // An empty stream that ended without error still gets one listener call with 0 bytes.
            if (exception == null && bytesCopied == 0L) {
                listener(bytesCopied, constSize)
            }
        } finally {
            // The buffer goes back to the pool even when reading, writing or the listener throws.
            pool.recycle(buffer)
        }
    }.channel
}
