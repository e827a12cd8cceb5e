package reflection

/** Used when no allocation method is available. */
class UnsupportedAllocator : InstanceAllocator {
    override fun newInstance(c: Class<*>): Any? = throw UnsupportedOperationException("Cannot allocate $c")
}
