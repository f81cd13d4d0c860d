/*
 * A shared action that does nothing, for places where a no-argument callback is required but no
 * response is wanted.
 */
package app.iap.ui

internal object NoOpAction : Function0<Unit> {
    override fun invoke() { }
}
