/*
 * The continuation-passing form of a collector, so it can be called from code that does not
 * suspend.
 */
package flows

import kotlin.coroutines.Continuation

/** Receives flow values; gives COROUTINE_SUSPENDED when it suspends. */
fun interface FlowSink {
    fun emit(value: Any?, continuation: Continuation<Any?>): Any?
}
