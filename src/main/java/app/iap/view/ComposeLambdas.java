/*
 * Holds two shared ComposableLambda objects, built once at class load, that wrap the
 * IapViewLambda1 and IapViewLambda2 singletons; each has its own fixed integer key and is created
 * untracked.
 */
package app.iap.view;

import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import app.iap.ui.IapViewLambda1;
import app.iap.ui.IapViewLambda2;

public abstract class ComposeLambdas {
    public static final ComposableLambda headerLambda = ComposableLambdaKt.composableLambdaInstance(
            -391237153, false, IapViewLambda1.INSTANCE);
    public static final ComposableLambda bodyLambda = ComposableLambdaKt.composableLambdaInstance(
            -1843593634, false, IapViewLambda2.INSTANCE);
}
