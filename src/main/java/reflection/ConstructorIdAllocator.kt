/*
 * Calls the stored static method reflectively, passing null as the receiver, then the class and
 * the stored constructor id.
 */
package reflection

import java.lang.reflect.Method

/** Uses `ObjectStreamClass.newInstance(Class, int)` with the constructor id of Object. */
class ConstructorIdAllocator(private val constructorId: Int, private val newInstance: Method) : InstanceAllocator {
    override fun newInstance(type: Class<*>): Any? = newInstance.invoke(null, type, constructorId)
}
