/*
 * Object factory that yields a new, empty TreeMap on every call.
 */
package buffers

import java.util.TreeMap
import reflect.InstanceFactory

class TreeMapConstructor : InstanceFactory {
    override fun construct(): Any? = TreeMap<Any, Any?>()
}
