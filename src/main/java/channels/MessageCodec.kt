/*
 * Converts one message value to and from a byte buffer.
 */
package channels

import java.nio.ByteBuffer

interface MessageCodec {
    fun encodeMessage(message: Any?): ByteBuffer?
    fun decodeMessage(message: ByteBuffer?): Any?
}
