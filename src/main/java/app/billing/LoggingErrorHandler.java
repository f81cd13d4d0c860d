/*
 * Coroutine exception handler whose only action is printing the uncaught exception's stack trace;
 * the context is ignored.
 */
package app.billing;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineExceptionHandler;

public final class LoggingErrorHandler extends AbstractCoroutineContextElement implements CoroutineExceptionHandler {
   public LoggingErrorHandler(CoroutineExceptionHandler.Key key) {
      super(key);
   }

   @Override
   public final void handleException(CoroutineContext context, Throwable exception) {
      exception.printStackTrace();
   }
}
