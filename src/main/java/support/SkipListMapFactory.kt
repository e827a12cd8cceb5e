/*
 * Each construct call returns a new, empty ConcurrentSkipListMap, sorted by natural key order.
 */
package support

import java.util.concurrent.ConcurrentSkipListMap
import reflect.InstanceFactory

class SkipListMapFactory : InstanceFactory {
    override fun construct(): Any? = ConcurrentSkipListMap<Any, Any>()
}
