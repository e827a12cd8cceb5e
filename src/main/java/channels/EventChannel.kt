/*
 * Connects a Dart event stream to a platform StreamHandler by channel name, using the given codec
 * for envelopes.
 */
package channels

import push.flutter.PushPlugin

/** A stream of events to Dart, opened and closed by Dart's "listen" and "cancel" calls. */
class EventChannel(@JvmField val messenger: Messenger, @JvmField val name: String, @JvmField val codec: MethodCodec) {
    fun setStreamHandler(handler: StreamHandler?) {
        // A null handler removes the channel's message handler.
        messenger.setMessageHandler(name, handler?.let { PushPlugin(this, it) })
    }
}
