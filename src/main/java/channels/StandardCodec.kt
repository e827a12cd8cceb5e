/*
 * Serializes messages as tagged binary values: each value is a type byte followed by its payload,
 * and collections and byte strings are prefixed by their Int size.
 */
package channels

import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.nio.ByteBuffer

/**
 * Binary message codec: a type byte, then the value, big-endian; sizes are Ints. Takes null,
 * Boolean, Int, Long, Double (a Float goes as a Double), String (UTF-8), ByteArray, List and Map.
 */
class StandardCodec : MessageCodec {
    override fun encodeMessage(message: Any?): ByteBuffer? {
        if (message == null) return null
        val bytes = ByteArrayOutputStream()
        write(DataOutputStream(bytes), message)
        return ByteBuffer.wrap(bytes.toByteArray())
    }

    override fun decodeMessage(message: ByteBuffer?): Any? {
        val buffer = message?.duplicate() ?: return null
        val value = read(buffer)
        // Leftover bytes mean the buffer held more than one value, so the message is rejected.
        require(!buffer.hasRemaining()) { "Message corrupted" }
        return value
    }

    private fun write(out: DataOutputStream, value: Any?) {
        when (value) {
            null -> out.write(0)
            // Booleans carry no payload; the type byte alone is the value.
            true -> out.write(1)
            false -> out.write(2)
            is Int -> { out.write(3); out.writeInt(value) }
            is Long -> { out.write(4); out.writeLong(value) }
            is Double -> { out.write(6); out.writeDouble(value) }
            is Float -> { out.write(6); out.writeDouble(value.toDouble()) }
            is String -> { out.write(7); writeBytes(out, value.toByteArray()) }
            is ByteArray -> { out.write(8); writeBytes(out, value) }
            is List<*> -> { out.write(12); out.writeInt(value.size); value.forEach { write(out, it) } }
            is Map<*, *> -> {
                out.write(13); out.writeInt(value.size)
                value.forEach { (k, v) -> write(out, k); write(out, v) }
            }
            else -> throw IllegalArgumentException("Unsupported value: $value")
        }
    }

    /**
     * Only the tags written above are accepted; any other byte, such as 5, fails as corruption.
     */
    private fun read(buffer: ByteBuffer): Any? = when (val type = buffer.get().toInt()) {
        0 -> null
        1 -> true
        2 -> false
        3 -> buffer.int
        4 -> buffer.long
        6 -> buffer.double
        7 -> String(readBytes(buffer))
        8 -> readBytes(buffer)
        // Lists and maps recurse, so nested values round-trip, and LinkedHashMap keeps the map's
        // entry order.
        12 -> MutableList(buffer.int) { read(buffer) }
        13 -> LinkedHashMap<Any?, Any?>().also { map ->
            repeat(buffer.int) { val key = read(buffer); map[key] = read(buffer) }
        }
        else -> throw IllegalArgumentException("Message corrupted: type $type")
    }

    /**
     * The size comes first as a 4-byte big-endian Int, so a 3-byte array takes 7 bytes after its
     * type byte.
     */
    private fun writeBytes(out: DataOutputStream, bytes: ByteArray) { out.writeInt(bytes.size); out.write(bytes) }

    private fun readBytes(buffer: ByteBuffer) = ByteArray(buffer.int).also { buffer.get(it) }

    companion object {
        @JvmField
        val INSTANCE = StandardCodec()
    }
}
