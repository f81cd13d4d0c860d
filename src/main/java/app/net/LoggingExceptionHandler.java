/*
 * Coroutine exception handler that logs each exception's message as a warning tagged with
 * IapChecker's class name, using an empty string when the message is null; it does not rethrow.
 */
package app.net;

import android.util.Log;

import kotlinx.coroutines.CoroutineExceptionHandler;
import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;

/**
 * 协程异常处理器，用于打印异常信息
 */
public final class LoggingExceptionHandler extends AbstractCoroutineContextElement implements CoroutineExceptionHandler {
    public LoggingExceptionHandler(CoroutineExceptionHandler.Key key) {
        super(key);
    }

    @Override
    public final void handleException(CoroutineContext context, Throwable exception) {
        String message = exception.getMessage();
        Log.w(IapChecker.class.getName(), message == null ? "" : message);
    }
}
