/*
 * A named method channel: it decodes Dart's incoming calls for a handler and encodes its own
 * outgoing calls, both through one MethodCodec over a Messenger. Each call is answered with
 * exactly one encoded reply.
 */
package channels

import android.util.Log
import dart.BinaryReply

class NamedMethodChannel(
    private val messenger: Messenger,
    val name: String,
    private val codec: MethodCodec = StandardCallCodec.INSTANCE
) : MethodInvoker {
    /** The handler that Dart's calls on this channel reach. */
    var handler: MethodCallHandler? = null
        private set

    /**
     * Dart's calls reach [handler]; its success and error go back encoded, notImplemented as a
     * null reply. A RuntimeException from decoding or the handler is logged and answered as an
     * "error" envelope.
     */
    fun setHandler(handler: MethodCallHandler?) {
        this.handler = handler
        // A null handler removes the channel from the messenger.
        messenger.setMessageHandler(name, handler?.let { h ->
            BinaryMessageHandler { message, reply ->
                try {
                    // Each result method sends one reply; because the object captures reply, the
                    // handler may complete it later, after this call returns.
                    h.onMethodCall(codec.decodeMethodCall(message), object : MethodResult {
                        override fun success(result: Any?) = reply.reply(codec.encodeSuccess(result))

                        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) =
                            reply.reply(codec.encodeError(errorCode, errorMessage, errorDetails))

                        override fun notImplemented() = reply.reply(null)
                    })
                } catch (e: RuntimeException) {
                    Log.e("MethodChannel#$name", "Failed to handle method call", e)
                    reply.reply(codec.encodeError("error", e.message, null))
                }
            }
        })
    }

    override fun invokeMethod(method: String, arguments: Any?, callback: MethodResult?) {
        messenger.send(name, codec.encodeMethodCall(MethodCall(method, arguments)), callback?.let { cb ->
            BinaryReply { reply ->
                if (reply == null) return@BinaryReply cb.notImplemented()
                val result = try {
                    codec.decodeEnvelope(reply)
                } catch (e: ChannelException) {
                    // An error envelope arrives as a ChannelException; its code, message and
                    // details go to the callback's error method.
                    return@BinaryReply cb.error(e.code, e.message, e.details)
                }
                cb.success(result)
            }
        })
    }
}
