/*
 * The interface shared by the four allocator strategies in this package.
 */
package reflection

/** Creates an instance of a class without running its constructors. */
interface InstanceAllocator {
    fun newInstance(type: Class<*>): Any?
}
