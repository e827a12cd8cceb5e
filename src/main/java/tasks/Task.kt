/*
 * A one-shot future guarded by its own monitor. complete sets the outcome once, then runs the
 * queued listeners outside the lock. addOnCompleteListener queues a listener, or runs it at once
 * if the task is already done. continueWith chains a new task through a CompletionSource, and
 * getResult works only after completion.
 */
package tasks

import java.util.concurrent.Executor

/** The outcome of an asynchronous call, set once through its [CompletionSource]. */
class Task {
    private var done = false
    private var result: Any? = null
    private var exception: Exception? = null
    private val listeners = ArrayList<Runnable>()

    @Synchronized fun isSuccessful(): Boolean = done && exception == null

    /** A failed task throws its exception wrapped in a RuntimeException; an unfinished one throws too. */
    @Synchronized fun getResult(): Any? {
        check(done) { "Task is not yet complete" }
        exception?.let { throw RuntimeException(it) }
        return result
    }

    /** [listener] runs on [executor] once this task is complete (at once if it is). */
    fun addOnCompleteListener(executor: Executor, listener: OnCompleteListener): Task {
        // The listener is wrapped so it always goes through executor, whether it runs now or later
        // from complete.
        val notify = Runnable { executor.execute { listener.onComplete(this) } }
        synchronized(this) {
            if (!done) {
                listeners.add(notify)
                return this
            }
        }
        // Runs after the lock is released, so listener code never executes while this task's
        // monitor is held.
        notify.run()
        return this
    }

    /**
     * A task completed with what [continuation] returns for this one, run on [executor]. A returned
     * Task is followed: the new task gets its outcome. A thrown exception fails the new task.
     */
    fun continueWith(executor: Executor, continuation: TaskContinuation): Task {
        val source = CompletionSource()
        addOnCompleteListener(executor) {
            try {
                val next = continuation.then(it)
                if (next is Task) {
                    // Completes the new task directly rather than through setResult, so a nested
                    // task's exception passes through unwrapped. t.result and t.exception read the
                    // private fields, not getResult.
                    next.addOnCompleteListener(Runnable::run) { t -> source.task.complete(t.result, t.exception) }
                } else {
                    source.setResult(next)
                }
            } catch (e: Exception) {
                source.setException(e)
            }
        }
        return source.task
    }

    internal fun complete(value: Any?, error: Exception?): Boolean {
        val waiting: List<Runnable>
        synchronized(this) {
            if (done) return false
            done = true
            result = value
            exception = error
            // Listeners are copied and cleared under the lock and run after it. So a listener
            // added concurrently is either in this copy, or sees done and runs itself.
            waiting = listeners.toList()
            listeners.clear()
        }
        waiting.forEach { it.run() }
        return true
    }
}
