/*
 * Sends and receives binary messages between the platform and Dart, keyed by channel name, with an
 * optional reply callback.
 */
package channels

import dart.BinaryReply
import java.nio.ByteBuffer

/** Binary messages between the platform and Dart, by channel name. */
interface Messenger {
    fun send(channel: String, message: ByteBuffer?, callback: BinaryReply?)

    /** One handler per channel; null removes it. */
    fun setMessageHandler(channel: String, handler: BinaryMessageHandler?)
}
