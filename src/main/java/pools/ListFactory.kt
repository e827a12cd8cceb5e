/*
 * Returns a new, empty ArrayList that accepts nulls on every construct call.
 */
package pools

import reflect.InstanceFactory

class ListFactory : InstanceFactory {
    override fun construct(): Any? = ArrayList<Any?>()
}
