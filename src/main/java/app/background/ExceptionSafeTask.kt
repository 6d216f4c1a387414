package app.background

// Runs the block on the holder and hands any throwable to onError, if given
class ExceptionSafeTask (val block: (WeakRefHolder<*>).() -> Unit,
                          val weakRef: WeakRefHolder<*>,
                          val onError: ((Throwable) -> Unit)?) : () -> Unit {
    override fun invoke() {
        try {
            block(weakRef)
        } catch (throwable: Throwable) {
            // With no onError the throwable is dropped silently.
            onError?.invoke(throwable)
        }
    }
}
