/*
 * Lets a coroutine wait for a Play services Task. A task that is already complete returns its
 * result at once. Otherwise a completion listener is registered and the coroutine suspends. A
 * failure rethrows the task's exception, and a cancelled task ends as a CancellationException.
 */
package app.tasks

import com.google.android.gms.tasks.CancellationTokenSource
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import java.util.concurrent.CancellationException
import java.util.concurrent.Executor
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

suspend fun <T> Task<T>.await(): T? {
    return this.awaitInternal()
}

private suspend fun <T> Task<T>.awaitInternal(cancellationTokenSource: CancellationTokenSource? = null): T? {
    if (isComplete) {
        val e = exception
        return if (e != null) {
            throw e
        } else if (isCanceled) {
            throw CancellationException("Task $this was cancelled normally.")
        } else {
            result
        }
    }

    return suspendCancellableCoroutine { cont ->
        addOnCompleteListener(Executor { it.run() }, OnCompleteListener {
            val e = it.exception
            if (e == null) {
                // The exception is checked first, so a failed task always resumes with its
                // exception.
                if (it.isCanceled) cont.cancel() else cont.resume(it.result)
            } else {
                cont.resumeWithException(e)
            }
        })

        // await passes no token source, so cancelling its coroutine does not cancel the Task.
        if (cancellationTokenSource != null) {
            cont.invokeOnCancellation {
                cancellationTokenSource!!.cancel()
            }
        }
    }
}
