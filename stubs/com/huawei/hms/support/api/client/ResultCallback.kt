// Stand-in for HMS's client ResultCallback: receives an API call's result.
package com.huawei.hms.support.api.client

fun interface ResultCallback<R> {
    fun onResult(result: R)
}
