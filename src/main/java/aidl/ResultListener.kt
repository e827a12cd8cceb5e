/*
 * Callback contract for an IPC result: a status code and an optional response.
 */
package aidl

import com.huawei.hms.core.aidl.i_2

/** Receives an HMS IPC call's result code and the entity that came back with it. */
fun interface ResultListener {
    fun onResult(code: Int, response: i_2?)
}
