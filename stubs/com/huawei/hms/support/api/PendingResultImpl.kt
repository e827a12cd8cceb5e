// Stand-in for HMS's PendingResultImpl: a pending API call whose result the IPC callback sets.
package com.huawei.hms.support.api

import com.huawei.hms.core.aidl.i_2
import com.huawei.hms.support.api.client.Result
import java.util.concurrent.CountDownLatch

open class PendingResultImpl<R, T> {
    private val latch = CountDownLatch(1)
    @Volatile private var result: Result? = null

    companion object {
        /** Sets the result of [p] from the IPC result [code] and [entity]. */
        @JvmStatic fun a(p: PendingResultImpl<*, *>, code: Int, entity: i_2?) {
            p.result = Result(code, entity)
        }

        /** The latch that a caller waiting for [p]'s result blocks on. */
        @JvmStatic fun a(p: PendingResultImpl<*, *>): CountDownLatch = p.latch

        @JvmStatic fun b(p: PendingResultImpl<*, *>): Result = checkNotNull(p.result) { "No result yet" }
    }
}
