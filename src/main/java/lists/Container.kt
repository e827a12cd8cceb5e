/*
 * An immutable holder of a single capacity value, with no other behaviour.
 */
package lists

class Container(val capacity: Int)
