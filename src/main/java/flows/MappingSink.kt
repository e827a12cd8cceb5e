/*
 * A FlowSink that converts each value with a KeyMapper and the fixed StoreOptions before passing
 * it on.
 */
package flows

import kotlin.coroutines.Continuation
import mapping.KeyMapper
import prefs.StoreOptions

/** Passes each value through [mapper] into [downstream]. */
class MappingSink(
    private val downstream: FlowSink,
    private val mapper: KeyMapper,
    private val options: StoreOptions,
) : FlowSink {
    /**
     * Returns downstream's result unchanged, so a COROUTINE_SUSPENDED marker propagates back to
     * the caller.
     */
    override fun emit(value: Any?, continuation: Continuation<Any?>): Any? =
        downstream.emit(mapper.map(value, options), continuation)
}
