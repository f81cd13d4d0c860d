package http.copy.util

import b8.a_2
import io.ktor.utils.io.b
import io.ktor.utils.io.f
import kotlinx.coroutines.GlobalScope
import kotlin.coroutines.CoroutineContext

/**
 * Copies this channel into a new channel, reporting the copied byte count to [listener].
 */
public fun f.copyTo(
    userCoroutineContext: CoroutineContext,
    contentLength: Long?,
    listener: suspend (bytesCopied: Long, contentLength: Long) -> Unit
): f {
    return GlobalScope.b(
        userCoroutineContext,
        true
    ) {
        val byteReadChannel = this@copyTo
        val byteWriteChannel = a()
        var bytesCopied = 0L

        val pool = a_2.a()
        val buffer =
            pool.e()
        // The listener gets -1 as the total when the content length is unknown.
        val constSize = contentLength ?: -1L
        try {
            while (!byteReadChannel.l()) {
                val count = byteReadChannel.b(buffer)
                byteWriteChannel.k(buffer, 0, count)
                bytesCopied += count
                listener(bytesCopied, constSize)
            }
            // The source's close cause is passed on, so a failed read also closes the copy with
            // that error.
            val exception = byteReadChannel.a()
            byteWriteChannel.e(exception)

            // An empty body that finishes cleanly still reports progress once.
            if (exception == null && bytesCopied == 0L) {
                listener(bytesCopied, constSize)
            }
        } finally {
            // The buffer goes back to the pool even when copying throws.
            pool.l(buffer)
        }
    }.a()
}
