/*
 * Translates method calls and their success or error results to bytes and back; decodeEnvelope
 * either returns the success value or throws.
 */
package channels

import java.nio.ByteBuffer

/** Encodes method calls and their result envelopes; an error envelope decodes as a thrown [ChannelException]. */
interface MethodCodec {
    fun encodeMethodCall(call: MethodCall): ByteBuffer
    fun decodeMethodCall(message: ByteBuffer?): MethodCall
    fun encodeSuccess(result: Any?): ByteBuffer
    fun encodeError(code: String, message: String?, details: Any?): ByteBuffer
    fun decodeEnvelope(envelope: ByteBuffer): Any?
}
