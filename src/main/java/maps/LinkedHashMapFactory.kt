/*
 * Creates a new, empty LinkedHashMap on each call; it accepts null keys and values.
 */
package maps

import reflect.InstanceFactory

class LinkedHashMapFactory : InstanceFactory {
    override fun construct(): Any? = LinkedHashMap<Any?, Any?>()
}
