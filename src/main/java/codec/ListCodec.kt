/*
 * Stores string lists as JSON array text and reads them back.
 */
package codec

import org.json.JSONArray

/** Encodes a string list for storage after the platform list prefix, as a JSON array. */
class ListCodec {
    fun encode(list: List<String>): String = JSONArray(list).toString()

    fun decode(encoded: String): List<*> {
        val array = JSONArray(encoded)
        // Elements come back as org.json values, which are not necessarily Strings.
        return List(array.length()) { array.get(it) }
    }
}
