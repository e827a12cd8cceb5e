/*
 * Reduces reflective types to classes for TypeReference. canonicalize returns its argument
 * unchanged, and getRawType erases by recursion. For example, List<String>[] becomes List[]
 * through an empty array of its erased component, a type variable becomes Object, and ? extends
 * Number becomes Number from its first upper bound.
 */
package reflect

import java.lang.reflect.GenericArrayType
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.TypeVariable
import java.lang.reflect.WildcardType

object TypeUtils {
    /** The JDK's reflective types compare by value, so a type is its own canonical form. */
    fun canonicalize(type: Type): Type = type

    /** The erased class of [type]. */
    fun getRawType(type: Type): Class<*> = when (type) {
        is Class<*> -> type
        is ParameterizedType -> type.rawType as Class<*>
        is GenericArrayType -> java.lang.reflect.Array.newInstance(getRawType(type.genericComponentType), 0).javaClass
        is TypeVariable<*> -> Any::class.java
        is WildcardType -> getRawType(type.upperBounds[0])
        else -> throw IllegalArgumentException("Unexpected type $type")
    }
}
