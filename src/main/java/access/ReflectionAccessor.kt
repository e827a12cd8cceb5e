package access

import java.lang.reflect.AccessibleObject

class ReflectionAccessor {
    fun makeAccessible(ao: AccessibleObject) {
        ao.isAccessible = true
    }

    companion object {
        @JvmField
        val INSTANCE = ReflectionAccessor()
    }
}
