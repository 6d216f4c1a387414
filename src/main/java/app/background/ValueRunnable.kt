/*
 * Runnable that calls the stored block with the stored value when run.
 */
package app.background

class ValueRunnable(val block: Function1<Any?, Unit?>, val value: Any?): Runnable {
    override fun run() {
        block(value)
    }
}
