/*
 * An InstanceFactory that returns a new, empty ConcurrentHashMap on every construct call.
 */
package imaging

import java.util.concurrent.ConcurrentHashMap
import reflect.InstanceFactory

class ConcurrentMapFactory : InstanceFactory {
    override fun construct(): Any? = ConcurrentHashMap<Any, Any>()
}
