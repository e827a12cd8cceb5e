/*
 * A single-method interface, so continueWith can take a lambda as the continuation.
 */
package tasks

/** Turns a completed task into the next result (or into a Task to wait for). */
fun interface TaskContinuation {
    fun then(task: Task): Any?
}
