/*
 * A ValueCollector decorator that rewrites each emitted value with the FlowTransform, using the
 * shared ObjectHolder, before passing it downstream.
 */
package flow

import runtime.ObjectHolder
import transforms.FlowTransform

/** Emits each value to [downstream] after [transform], which keeps its state in [holder]. */
class TransformingCollector(
    private val holder: ObjectHolder,
    private val downstream: ValueCollector,
    private val transform: FlowTransform,
) : ValueCollector {
    override suspend fun emit(value: Any?) {
        // Suspends until downstream returns, so ordering and backpressure pass straight through.
        downstream.emit(transform.apply(value, holder))
    }
}
