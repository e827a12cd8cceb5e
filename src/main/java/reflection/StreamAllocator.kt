/*
 * Invokes the stored static method with a null receiver, the target class, and Object's class as
 * the constructor to run.
 */
package reflection

import java.lang.reflect.Method

/** Uses `ObjectInputStream.newInstance(Class, Class)` with Object as the constructor's class. */
class StreamAllocator(private val newInstance: Method) : InstanceAllocator {
    override fun newInstance(type: Class<*>): Any? = newInstance.invoke(null, type, Any::class.java)
}
