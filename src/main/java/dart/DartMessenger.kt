/*
 * Routes platform channel traffic through FlutterJNI: outgoing sends go straight to the engine,
 * and incoming Dart messages go to the handler registered for their channel.
 */
package dart

import android.util.Log
import channels.BinaryMessageHandler
import channels.Messenger
import io.flutter.embedding.engine.FlutterJNI
import java.nio.ByteBuffer
import java.util.concurrent.ConcurrentHashMap

/** The engine's messenger: messages go to Dart through [jni]; Dart's come in by [handleMessageFromDart]. */
class DartMessenger(@JvmField val jni: FlutterJNI) : Messenger {
    /**
     * A concurrent map lets registration and dispatch run on different threads.
     */
    private val handlers = ConcurrentHashMap<String, BinaryMessageHandler>()

    override fun send(channel: String, message: ByteBuffer?, callback: BinaryReply?) =
        jni.dispatchPlatformMessage(channel, message, callback)

    override fun setMessageHandler(channel: String, handler: BinaryMessageHandler?) {
        // A newer handler replaces the old one for the same channel.
        if (handler == null) handlers.remove(channel) else handlers[channel] = handler
    }

    /** A message from Dart; with no handler, or if it throws, [reply] gets null. */
    fun handleMessageFromDart(channel: String, message: ByteBuffer?, reply: BinaryReply) {
        val handler = handlers[channel] ?: return reply.reply(null)
        try {
            handler.onMessage(message, reply)
        } catch (e: Exception) {
            Log.e("DartMessenger", "Uncaught exception in binary message listener", e)
            reply.reply(null)
        }
    }
}
