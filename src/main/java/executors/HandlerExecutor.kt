/*
 * Adapts an Android Handler to Executor, so commands queue on the handler's looper thread.
 */
package executors

import android.os.Handler
import java.util.concurrent.Executor
import java.util.concurrent.RejectedExecutionException

/** Runs each command on the thread of [handler]. */
class HandlerExecutor(private val handler: Handler) : Executor {
    override fun execute(command: Runnable) {
        // post returns false when the looper is quitting, and that becomes the exception Executor
        // callers expect.
        if (!handler.post(command)) throw RejectedExecutionException("$handler is shutting down")
    }
}
