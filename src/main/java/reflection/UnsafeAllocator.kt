/*
 * Invokes the stored allocateInstance method on the held unsafe receiver, passing the class to
 * allocate.
 */
package reflection

import java.lang.reflect.Method

/** Uses `Unsafe.allocateInstance`. */
class UnsafeAllocator(private val allocateInstance: Method, private val unsafe: Any?) : InstanceAllocator {
    override fun newInstance(type: Class<*>): Any? = allocateInstance.invoke(unsafe, type)
}
