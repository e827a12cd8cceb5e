/*
 * A direct executor singleton. A Task listener given this executor runs on whichever thread
 * completes the task.
 */
package rpc

import java.util.concurrent.Executor

/** Runs each command at once on the calling thread. */
class RpcExecutor private constructor() : Executor {
    override fun execute(command: Runnable) = command.run()

    companion object {
        @JvmField val INSTANCE = RpcExecutor()
    }
}
