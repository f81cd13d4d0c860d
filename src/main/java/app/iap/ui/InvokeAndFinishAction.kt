/*
 * Adapts a lambda to a Function0 whose invoke simply runs it once per call, with no further steps.
 */
package app.iap.ui

internal class InvokeAndFinishAction(private val action: () -> Unit): Function0<Unit> {
    override fun invoke() { action() }
}
