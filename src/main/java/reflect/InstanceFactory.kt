/*
 * A one-method factory interface, implemented by SetFactory and SkipListMapFactory to make fresh
 * collections.
 */
package reflect

/** Makes a new instance of one type on each call. */
interface InstanceFactory {
    fun construct(): Any?
}
