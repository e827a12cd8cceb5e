/*
 * Callback contract for a raw binary message and its reply.
 */
package channels

import dart.BinaryReply
import java.nio.ByteBuffer

fun interface BinaryMessageHandler {
    fun onMessage(message: ByteBuffer?, reply: BinaryReply)
}

typealias MessageHandler = BinaryMessageHandler
