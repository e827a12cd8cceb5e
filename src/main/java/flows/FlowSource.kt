/*
 * The producer side of FlowSink: collect pushes values into the sink it is given.
 */
package flows

import kotlin.coroutines.Continuation

/** A flow whose collect takes its continuation explicitly. */
fun interface FlowSource {
    fun collect(sink: FlowSink, continuation: Continuation<Any?>): Any?
}
