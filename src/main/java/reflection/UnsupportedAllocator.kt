/*
 * The fallback allocator: every call throws UnsupportedOperationException naming the requested
 * class.
 */
package reflection

/** Used when no allocation method is available. */
class UnsupportedAllocator : InstanceAllocator {
    override fun newInstance(type: Class<*>): Any? = throw UnsupportedOperationException("Cannot allocate $type")
}
