/*
 * A method name plus its arguments, with keyed access to arguments shaped as a map.
 */
package channels

class MethodCall(@JvmField val method: String, @JvmField val arguments: Any?) {
    /** The value under [key] of the map arguments; null when absent or with no arguments. */
    fun argument(key: String): Any? = (arguments as Map<*, *>?)?.get(key)
}
