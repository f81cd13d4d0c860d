package app.files;

import java.io.Closeable;

import kotlin.ExceptionsKt;

/** Convenience helpers for closing resources. */
public abstract class Closeables {

    /**
     * Closes [closeable]. If [cause] is non-null, an exception thrown by [closeable.close]
     * is added to [cause] as suppressed instead of being thrown.
     */
    public static final void closeWithSuppressed(Closeable closeable, Throwable cause) {
        // The outer catch rethrows anything from close unchanged, checked exceptions included,
        // without wrapping.
        try {
            if (closeable == null) {
                return;
            }
            // With no primary failure, a close error propagates as the main exception.
            if (cause == null) {
                closeable.close();
                return;
            }

            // With a primary failure pending, a close error must not hide it, so it is attached as
            // suppressed.
            try {
                closeable.close();
            } catch (Throwable v) {
                // Attach the suppression.
                ExceptionsKt.addSuppressed(cause, v);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast is erased, so the original throwable is thrown as is; the return type
        // only lets callers write throw.
        throw (T) thrown;
    }
}
