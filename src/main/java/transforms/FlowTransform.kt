/*
 * A single-method interface. The ObjectHolder it receives carries state between calls within one
 * collection.
 */
package transforms

import runtime.ObjectHolder

/** Maps one flow value; [state] lives for one collection. */
fun interface FlowTransform {
    fun apply(value: Any?, state: ObjectHolder): Any?
}
