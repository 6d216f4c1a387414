package app.background

import android.content.Context
import android.widget.Toast
import java.lang.ref.WeakReference
import java.util.concurrent.Future

/**
 * Runs the task on AsyncExecutor's pool, with a weak reference to the receiver for uiThread.
 */
fun <T> T.doAsync(onError: ((Throwable) -> Unit)? = null, task: WeakRefHolder<*>.() -> Unit): Future<Unit> {
    return AsyncExecutor.submit(ExceptionSafeTask(task, WeakRefHolder(WeakReference(this)), onError))
}

/**
 * Runs f on the main thread with the referent, unless it has been garbage collected.
 */
fun <T> WeakRefHolder<*>.uiThread(f: (T) -> Unit) {
    val referent = weakRef.get() ?: return
    // Unchecked cast; the referent is the receiver that doAsync was called on.
    val runnable = ValueRunnable(f as (Any?) -> Unit?, referent)
    if (Thread.currentThread() == MainThread.getMainThread()) runnable.run() else MainThread.getHandler().post(runnable)
}

fun Context.toast(message: Int) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
}
