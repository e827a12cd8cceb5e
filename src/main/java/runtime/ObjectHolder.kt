/*
 * Boxes one mutable value, starting at null, that a flow transform keeps across its calls.
 */
package runtime

/** A mutable cell: the state of one flow collection. */
class ObjectHolder {
    @JvmField
    var value: Any? = null
}
