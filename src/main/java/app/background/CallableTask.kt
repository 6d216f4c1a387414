/*
 * Adapts a no-argument lambda to Callable, returning whatever the lambda returns.
 */
package app.background

import java.util.concurrent.Callable

class CallableTask(val function: () -> Any?): Callable<Any?> {

    override fun call(): Any? {
        return function()
    }

}
