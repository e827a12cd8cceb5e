/*
 * Both properties are computed once, at construction. rawType is the erasure of the canonical
 * type.
 */
package tokens

import java.lang.reflect.Type
import reflect.TypeUtils

/** A full generic [type] and its erased [rawType]. */
class TypeReference(type: Type) {
    val type: Type = TypeUtils.canonicalize(type)
    val rawType: Class<*> = TypeUtils.getRawType(this.type)
}
