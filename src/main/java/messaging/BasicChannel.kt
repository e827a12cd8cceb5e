/*
 * Wraps a binary Messenger with a MessageCodec so that callers send and receive plain values on
 * one named channel. send encodes outgoing values and wraps the reply so the returned bytes are
 * decoded before the caller sees them. setHandler installs or clears an incoming handler through
 * ChannelHandler. The companion's parseUrls has nothing to do with messaging: it turns a JSON body
 * into a flat map of strings.
 */
package messaging

import android.util.Log
import app.platform.ChannelHandler
import channels.IncomingHandler
import channels.MessageCodec
import channels.Messenger
import channels.Reply
import dart.BinaryReply
import org.json.JSONException
import org.json.JSONObject

/** A message channel: values encoded with [codec] on channel [name]; a null messenger sends nothing. */
class BasicChannel(private val messenger: Messenger?, val name: String, val codec: MessageCodec, taskQueue: Any?) {
    /** Sends [message]; Dart's answer reaches [reply] decoded (an exception there is logged). */
    fun send(message: Any?, reply: Reply?) {
        // With a null reply no BinaryReply is registered, so the answer is dropped.
        messenger?.send(name, codec.encodeMessage(message), reply?.let { r ->
            BinaryReply {
                try {
                    r.reply(codec.decodeMessage(it))
                } catch (e: RuntimeException) {
                    // Catching here keeps a failing reply callback from propagating into the
                    // messenger, and the log tag names the channel.
                    Log.e("BasicMessageChannel#$name", "Failed to handle message reply", e)
                }
            }
        })
    }

    /** Dart's messages reach [handler] through ChannelHandler's message-handler role. */
    fun setHandler(handler: IncomingHandler?) {
        // Passing null clears the channel's handler on the messenger.
        messenger?.setMessageHandler(name, handler?.let { ChannelHandler(20, it, this) })
    }

    companion object {
        /** The URLs of [serviceName] in a GRS body {"<service>": {"<key>": "<url>"}}; empty when none or malformed. */
        @JvmStatic
        fun parseUrls(body: String?, serviceName: String): Map<String, String> {
            val urls = HashMap<String, String>()
            try {
                val service = JSONObject(body ?: return urls).optJSONObject(serviceName) ?: return urls
                // Values that are not strings are stringified: for example {"a":{"k":1}} with
                // service "a" gives k mapped to "1".
                service.keys().forEach { urls[it] = service.get(it).toString() }
            } catch (e: JSONException) {
                Log.w("GrsClientManager", "Failed to parse the GRS urls", e)
            }
            return urls
        }
    }
}
