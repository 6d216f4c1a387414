/*
 * Runs lambdas on one shared pool sized at twice the available processors, e.g. 8 threads on four
 * cores, returning each Future.
 */
package app.background

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

object AsyncExecutor {
    private var executor: ExecutorService = Executors.newScheduledThreadPool(2*Runtime.getRuntime().availableProcessors())

    fun <T> submit(task: () -> T): Future<T> {
        return executor.submit(CallableTask(task)) as Future<T>
    }

}
