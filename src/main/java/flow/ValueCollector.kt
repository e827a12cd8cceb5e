/*
 * Receives one value per emit call, and emit may suspend the caller.
 */
package flow

fun interface ValueCollector {
    suspend fun emit(value: Any?)
}
