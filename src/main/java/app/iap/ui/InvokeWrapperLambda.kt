package app.iap.ui

// Forwards the call to the wrapped action
class InvokeWrapperLambda(val action: Function0<*>) : Function0<Unit> {
    override fun invoke() {
        // The wrapped result is discarded so callers see a Unit-returning action.
        action()
    }
}
