package encoders

import encoding.Encoder
import encoding.ObjectEncoder
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.OutputStream

/**
 * What encoders write fields into, in protobuf wire form, straight to [stream]. Nested objects
 * use the encoder for their exact class: [objectEncoders], then [valueEncoders], then [fallback].
 */
class EncoderContext(
    private val stream: OutputStream,
    private val objectEncoders: Map<*, *>,
    private val valueEncoders: Map<*, *>,
    private val fallback: ObjectEncoder
) {
    /**
     * Writes [value] as field [field]: integers, booleans and enums as varints, floating point as
     * fixed64, strings and byte arrays length-delimited, collections as repeated fields, map
     * entries as nested {1: key, 2: value}, other objects nested. Null writes nothing.
     */
    @Throws(IOException::class)
    fun add(field: Int, value: Any?): EncoderContext {
        when (value) {
            null -> {}
            is Boolean -> varint(field, if (value) 1 else 0)
            is Int, is Long, is Short, is Byte -> varint(field, (value as Number).toLong())
            is Enum<*> -> varint(field, value.ordinal.toLong())
            is Double, is Float -> {
                raw((field shl 3 or 1).toLong())
                val bits = java.lang.Double.doubleToLongBits((value as Number).toDouble())
                for (i in 0 until 8) stream.write((bits shr 8 * i).toInt())
            }
            is String -> bytes(field, value.toByteArray())
            is ByteArray -> bytes(field, value)
            is Collection<*> -> for (item in value) add(field, item)
            is Map<*, *> -> for ((k, v) in value) bytes(field, nested { it.add(1, k).add(2, v) })
            else -> {
                val encoder = (objectEncoders[value.javaClass] ?: valueEncoders[value.javaClass] ?: fallback) as Encoder
                bytes(field, nested { encoder.encode(value, it) })
            }
        }
        return this
    }

    private fun nested(write: (EncoderContext) -> Unit): ByteArray {
        val out = ByteArrayOutputStream()
        write(EncoderContext(out, objectEncoders, valueEncoders, fallback))
        return out.toByteArray()
    }

    private fun bytes(field: Int, data: ByteArray) {
        raw((field shl 3 or 2).toLong())
        raw(data.size.toLong())
        stream.write(data)
    }

    private fun varint(field: Int, value: Long) {
        raw((field shl 3).toLong())
        raw(value)
    }

    private fun raw(value: Long) {
        var rest = value
        while (rest and 0x7FL.inv() != 0L) {
            stream.write((rest and 0x7F or 0x80).toInt())
            rest = rest ushr 7
        }
        stream.write(rest.toInt())
    }
}
