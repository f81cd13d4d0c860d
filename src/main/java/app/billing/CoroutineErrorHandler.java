/*
 * Coroutine exception handler that completes a purchase flow waiting on
 * BillingManager.pendingPurchaseUpdate with a failure state instead of leaving it suspended.
 */
package app.billing;

import com.talrotia.iap.State;

import java.util.concurrent.CancellationException;

import kotlin.Result;
import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineExceptionHandler;

public final class CoroutineErrorHandler extends AbstractCoroutineContextElement implements CoroutineExceptionHandler {
   public CoroutineErrorHandler(CoroutineExceptionHandler.Key key) {
      super(key);
   }

   @Override
   public final void handleException(CoroutineContext context, Throwable exception) {
      // getAndSet(null) takes and clears the waiting continuation in one atomic step, so a second
      // exception finds null and resumes nothing.
      Continuation continuation = (Continuation) BillingManager.pendingPurchaseUpdate.getAndSet(null);
      if (continuation != null) {
         Object result;
         // Cancellation maps to CANCELLED; every other exception maps to ERROR.
         if (exception instanceof CancellationException) {
            Result.Companion companion = Result.Companion;
            result = new SubscriptionResult(State.CANCELLED, null);
         } else {
            Result.Companion companion = Result.Companion;
            result = new SubscriptionResult(State.ERROR, null);
         }
         continuation.resumeWith(result);
      }

   }
}
