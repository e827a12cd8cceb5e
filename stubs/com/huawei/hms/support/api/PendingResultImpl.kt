// Stand-in for HMS's PendingResultImpl: a pending API call whose result the IPC callback sets.
package com.huawei.hms.support.api

import com.huawei.hms.core.aidl.i_2
import com.huawei.hms.support.api.client.Result
import java.util.concurrent.CountDownLatch

open class PendingResultImpl<R, T> {
    private val latch = CountDownLatch(1)
    @Volatile private var result: Result? = null

    companion object {
        /** Sets the result of [pendingResult] from the IPC result [code] and [entity]. */
        @JvmStatic fun a(pendingResult: PendingResultImpl<*, *>, code: Int, entity: i_2?) {
            pendingResult.result = Result(code, entity)
        }

        /** The latch that a caller waiting for [pendingResult]'s result blocks on. */
        @JvmStatic fun a(pendingResult: PendingResultImpl<*, *>): CountDownLatch = pendingResult.latch

        @JvmStatic fun b(pendingResult: PendingResultImpl<*, *>): Result = checkNotNull(pendingResult.result) { "No result yet" }
    }
}
