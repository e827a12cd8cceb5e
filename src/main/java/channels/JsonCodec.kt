/*
 * Converts channel messages to and from UTF-8 JSON text. Decoding yields plain Kotlin maps, lists
 * and scalars, and malformed text becomes an IllegalArgumentException.
 */
package channels

import java.nio.ByteBuffer
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener

/** JSON message codec (UTF-8 text over org.json); objects and arrays decode to Maps and Lists. */
class JsonCodec : MessageCodec {
    override fun encodeMessage(message: Any?): ByteBuffer? {
        if (message == null) return null
        val json = JSONObject.wrap(message)
        // wrap returns a String unchanged, so it is quoted here to make valid JSON: the text hi
        // becomes "hi".
        val text = if (json is String) JSONObject.quote(json) else json.toString()
        return ByteBuffer.wrap(text.toByteArray())
    }

    override fun decodeMessage(message: ByteBuffer?): Any? {
        // A duplicate is read, so the caller's buffer position does not move.
        val buffer = message?.duplicate() ?: return null
        val bytes = ByteArray(buffer.remaining()).also { buffer.get(it) }
        try {
            return unwrap(JSONTokener(String(bytes)).nextValue())
        } catch (e: JSONException) {
            throw IllegalArgumentException("Invalid JSON", e)
        }
    }

    private fun unwrap(value: Any?): Any? = when (value) {
        is JSONObject -> LinkedHashMap<String, Any?>().also { map ->
            value.keys().forEach { map[it] = unwrap(value.get(it)) }
        }
        is JSONArray -> List(value.length()) { unwrap(value.get(it)) }
        // JSON null decodes to Kotlin null rather than the JSONObject.NULL sentinel.
        JSONObject.NULL -> null
        else -> value
    }

    companion object {
        @JvmField
        val INSTANCE = JsonCodec()
    }
}
