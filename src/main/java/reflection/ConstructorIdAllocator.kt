package reflection

import java.lang.reflect.Method

/** Uses `ObjectStreamClass.newInstance(Class, int)` with the constructor id of Object. */
class ConstructorIdAllocator(private val constructorId: Int, private val newInstance: Method) : InstanceAllocator {
    override fun newInstance(c: Class<*>): Any? = newInstance.invoke(null, c, constructorId)
}
