/*
 * A single-method interface, so a lambda can act as the transport.
 */
package rpc

import android.os.Bundle
import tasks.Task

/** Sends a request bundle over an RPC transport; the task completes with the reply bundle. */
fun interface RpcClient {
    fun sendRequest(request: Bundle): Task
}
