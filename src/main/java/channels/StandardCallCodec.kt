/*
 * Builds method-call encoding on top of any message codec by wrapping calls in maps and results in
 * lists.
 */
package channels

import android.util.Log
import java.nio.ByteBuffer

/**
 * Method codec over a message codec: a call is the map {"method", "args"}; a success envelope is
 * [result], an error envelope [code, message, details], a Throwable's details as its stack trace.
 */
open class StandardCallCodec(private val codec: MessageCodec) : MethodCodec {
    /**
     * JsonCodec and StandardCodec return null only for a null message, so neither trips the !!
     * here or below.
     */
    override fun encodeMethodCall(call: MethodCall) =
        codec.encodeMessage(mapOf("method" to call.method, "args" to call.arguments))!!

    override fun decodeMethodCall(message: ByteBuffer?): MethodCall {
        val map = codec.decodeMessage(message) as? Map<*, *>
        // A payload that is not a map, or that lacks a String "method", is rejected;
        // {"method":"ping"} gives ping with null args.
        val method = map?.get("method") as? String ?: throw IllegalArgumentException("Invalid method call: $map")
        return MethodCall(method, map["args"])
    }

    override fun encodeSuccess(result: Any?) = codec.encodeMessage(listOf(result))!!

    override fun encodeError(code: String, message: String?, details: Any?) =
        codec.encodeMessage(
            listOf(code, message, if (details is Throwable) Log.getStackTraceString(details) else details))!!

    override fun decodeEnvelope(envelope: ByteBuffer): Any? {
        val list = codec.decodeMessage(envelope) as? List<*>
        // One element is a success, so [42] returns 42. Three elements are an error, so ["E",
        // "bad", null] throws ChannelException("E", "bad", null). Any other size is invalid.
        if (list?.size == 1) return list[0]
        if (list?.size == 3) throw ChannelException(list[0] as String, list[1] as String?, list[2])
        throw IllegalArgumentException("Invalid envelope: $list")
    }

    companion object {
        @JvmField
        val INSTANCE = StandardCallCodec(StandardCodec.INSTANCE)
    }
}
