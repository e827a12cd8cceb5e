/*
 * Passed to Task.continueWith, this makes the reply the new task's result. For a failed request,
 * getResult's RuntimeException is caught there and fails the new task.
 */
package rpc

import tasks.Task
import tasks.TaskContinuation

/** Gives the reply of a successful request; a failed one throws, failing the continued task. */
class RpcResultContinuation private constructor() : TaskContinuation {
    override fun then(task: Task): Any? = task.getResult()

    companion object {
        @JvmField val INSTANCE = RpcResultContinuation()
    }
}
