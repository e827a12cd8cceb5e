/*
 * Makes a reflected field, method or constructor accessible through one shared instance.
 */
package access

import java.lang.reflect.AccessibleObject

class ReflectionAccessor {
    fun makeAccessible(target: AccessibleObject) {
        target.isAccessible = true
    }

    companion object {
        @JvmField
        val INSTANCE = ReflectionAccessor()
    }
}
