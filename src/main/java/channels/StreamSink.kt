/*
 * Pushes events to the one active listener of an event channel, and goes quiet once ended or
 * replaced.
 */
package channels

import java.nio.ByteBuffer
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import push.flutter.PushPlugin

/**
 * Sends events on the event channel of [plugin] (a kind-18 PushPlugin) as success or error
 * envelopes; endOfStream sends null. Silent once ended or no longer the active sink.
 */
class StreamSink(private val plugin: PushPlugin) {
    private val ended = AtomicBoolean()
    private val channel get() = plugin.tertiary as EventChannel

    fun success(event: Any?) = send(false) { channel.codec.encodeSuccess(event) }

    fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) =
        send(false) { channel.codec.encodeError(errorCode, errorMessage, errorDetails) }

    fun endOfStream() = send(true) { null }

    private fun send(end: Boolean, message: () -> ByteBuffer?) {
        // getAndSet lets only the first endOfStream through; later events and ends see ended and
        // are dropped.
        val over = if (end) ended.getAndSet(true) else ended.get()
        // plugin.secondary holds the currently active sink, so a sink no longer held there sends
        // nothing.
        if (over || (plugin.secondary as AtomicReference<*>).get() !== this) return
        channel.messenger.send(channel.name, message(), null)
    }
}
