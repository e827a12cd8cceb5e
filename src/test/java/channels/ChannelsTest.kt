/*
 * Sends raw messages into MainActivity's messenger as if from Dart and checks the encoded replies
 * of method, message and event channels and of the built-in platform channels. Every helper goes
 * through dart(), which requires exactly one reply per message, so a handler that replies twice or
 * never fails the test. Outgoing event traffic is read from messenger.jni.sent.
 */
package channels

import app.platform.MainActivity
import java.nio.ByteBuffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class ChannelsTest {
    private val m = Robolectric.buildActivity(MainActivity::class.java).setup().get().messenger
    private val s = StandardCodec.INSTANCE
    private val std = StandardCallCodec.INSTANCE
    private val json = JsonCallCodec.INSTANCE

    private fun dart(channel: String, message: ByteBuffer?) =
        ArrayList<ByteBuffer?>().also { r -> m.handleMessageFromDart(channel, message) { r.add(it) } }.single()

    private fun call(channel: String, method: String, codec: MethodCodec = std) =
        dart(channel, codec.encodeMethodCall(MethodCall(method, mapOf("a" to "x"))))

    private fun error(codec: MethodCodec, reply: ByteBuffer?) =
        assertThrows(ChannelException::class.java) { codec.decodeEnvelope(reply!!) }

    @Test
    fun methodChannel() {
        // Both codecs must carry success values, error details and not-implemented replies the
        // same way.
        for (c in listOf(std, json)) {
            NamedMethodChannel(m, "c", c).setHandler(object : MethodCallHandler {
                override fun onMethodCall(call: MethodCall, result: MethodResult) = when (call.method) {
                    "ok" -> result.success(call.argument("a"))
                    "fail" -> result.error("E", "bad", 7)
                    else -> result.notImplemented()
                }
            })
            assertEquals("x", c.decodeEnvelope(call("c", "ok", c)!!))
            val e = error(c, call("c", "fail", c))
            assertEquals(listOf("E", "bad", 7), listOf(e.code, e.message, e.details))
            // notImplemented is encoded as a null reply, not as an error envelope.
            assertNull(call("c", "other", c))
        }
    }

    @Test
    fun messageChannel() {
        messaging.BasicChannel(m, "m", s, null).setHandler { message, reply ->
            if (message == "boom") throw IllegalStateException()
            reply.reply(listOf(message, 1))
        }
        assertEquals(listOf("hi", 1), s.decodeMessage(dart("m", s.encodeMessage("hi"))))
        assertNull(dart("m", s.encodeMessage("boom")))
        assertEquals("Failed to handle message", ShadowLog.getLogsForTag("BasicMessageChannel#m").single().msg)
    }

    @Test
    fun eventChannel() {
        val log = ArrayList<Any>()
        EventChannel(m, "e", std).setStreamHandler(object : StreamHandler {
            override fun onListen(sink: StreamSink) { log.add(sink) }
            override fun onCancel() { log.add("cancel") }
        })
        // listen hands the handler a sink and replies with a null success envelope.
        assertNull(std.decodeEnvelope(call("e", "listen")!!))
        (log[0] as StreamSink).success(5)
        // A second listen while a stream is active first cancels the old one, adding cancel at
        // index 1 and a new sink at index 2.
        assertNull(std.decodeEnvelope(call("e", "listen")!!))
        (log[0] as StreamSink).success(6)
        (log[2] as StreamSink).success(7)
        // Only 5 and 7 reach channel e, because event 6 went through the replaced sink and was
        // dropped.
        assertEquals(listOf(5, 7), m.jni.sent.filter { it.first == "e" }.map { std.decodeEnvelope(it.second!!) })
        assertNull(std.decodeEnvelope(call("e", "cancel")!!))
        assertEquals("cancel", log[1])
        // The four entries are the first sink, cancel, the second sink and the final cancel.
        assertEquals(4, log.size)
        // Cancelling again with no active stream is an error, not a null reply.
        assertEquals("No active stream to cancel", error(std, call("e", "cancel")).message)
        // pause is not a stream method and gets a null reply.
        assertNull(call("e", "pause"))
    }

    @Test
    fun platformChannels() {
        // A call in the other c gets an error envelope from the handler.
        for ((name, c, other) in listOf(
            Triple("textinput", json, std), Triple("localization", json, std), Triple("processtext", std, json)
        )) {
            // Method m is unknown, so the matching codec gets a null reply.
            assertNull(call("flutter/$name", "m", c))
            error(c, call("flutter/$name", "m", other))
        }
        val a = "flutter/accessibility"
        // An announce message is handled with a null reply and logs nothing.
        assertNull(dart(a, s.encodeMessage(mapOf("type" to "announce"))))
        assertNull(dart(a, ByteBuffer.wrap(byteArrayOf(99))))
        // Only the undecodable byte message logs an error.
        assertEquals(1, ShadowLog.getLogsForTag("BasicMessageChannel#$a").size)
        val p = "dev.flutter.pigeon.shared_preferences_android.SharedPreferencesAsyncApi.%s.shared_preferences"
        // setString answers a one-element list holding null, and getString answers the stored
        // value inside a list.
        assertEquals(listOf(null), s.decodeMessage(dart(p.format("setString"), s.encodeMessage(listOf("k", "v", null)))))
        assertEquals(listOf("v"), s.decodeMessage(dart(p.format("getString"), s.encodeMessage(listOf("k", null)))))
    }
}
