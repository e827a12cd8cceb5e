/*
 * Stores a set of child positions as the bits of one Long, and toString prints it in binary.
 */
package recycler

/** A bit set of child positions. */
class Bucket {
    var data = 0L

    override fun toString(): String = java.lang.Long.toBinaryString(data)
}
