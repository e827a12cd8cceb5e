/*
 * Owns the write side of a Task. Both setters call Task.complete and turn its false return,
 * meaning a second completion, into an IllegalStateException.
 */
package tasks

/** Completes its [task] once, with a result or an exception. */
class CompletionSource {
    val task = Task()

    fun setResult(result: Any?) = check(task.complete(result, null)) { "Task is already complete" }

    fun setException(e: Exception) = check(task.complete(null, e)) { "Task is already complete" }
}
