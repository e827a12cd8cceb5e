/*
 * Callback for the raw bytes that answer one binary message.
 */
package dart

import java.nio.ByteBuffer

/** The binary answer to a message; null means no answer (e.g. not implemented). */
fun interface BinaryReply {
    fun reply(reply: ByteBuffer?)
}
