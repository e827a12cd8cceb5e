/*
 * Each construct call returns a new, empty LinkedHashSet, which keeps insertion order.
 */
package sets

import modules.Module
import reflect.InstanceFactory

class SetFactory(kind: Int) : Module, InstanceFactory {
    override fun construct(): Any? = LinkedHashSet<Any?>()
}
