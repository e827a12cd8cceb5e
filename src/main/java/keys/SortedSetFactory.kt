/*
 * Both a Module and an InstanceFactory that produces a new, empty natural-order TreeSet.
 */
package keys

import java.util.TreeSet
import modules.Module
import reflect.InstanceFactory

class SortedSetFactory : Module, InstanceFactory {
    override fun construct(): Any? = TreeSet<Any>()
}
