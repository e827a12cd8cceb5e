/*
 * Returns a new, empty LinkedHashMap on each call, so callers never share map state.
 */
package keys

import reflect.InstanceFactory

/** Makes the default map for String-keyed and raw maps: insertion-ordered. */
class TreeMapFactory : InstanceFactory {
    override fun construct(): Any? = LinkedHashMap<String, Any?>()
}
