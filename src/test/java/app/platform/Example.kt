/*
 * Starts a Robolectric MainActivity and feeds messages into its messenger as if Dart sent them: a
 * pigeon shared-preferences set then get, an accessibility announce, and a listen call on an event
 * channel. Each reply is printed. Afterwards it prints every message the host sent to Dart, and
 * posts a notification through PushPlugin with a result that prints the outcome.
 */
package app.platform

import android.os.Bundle
import channels.EventChannel
import channels.MethodCall
import channels.MethodResult
import channels.StandardCallCodec
import channels.StandardCodec
import channels.StreamHandler
import channels.StreamSink
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import push.flutter.PushPlugin

/** The README's example: plays Dart on MainActivity's messenger and prints what the host answers. */
@RunWith(RobolectricTestRunner::class)
class Example {
    @Test
    fun run() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val m = activity.messenger
        val s = StandardCodec.INSTANCE
        // %s is filled with the method name, so each call reaches its own pigeon channel.
        val p = "dev.flutter.pigeon.shared_preferences_android.SharedPreferencesAsyncApi.%s.shared_preferences"
        // The order matters: getString reads the value that setString stored just before.
        for ((method, args) in listOf("setString" to listOf("greeting", "hello", null), "getString" to listOf("greeting", null))) {
            m.handleMessageFromDart(p.format(method), s.encodeMessage(args)) { println("prefs $method -> ${s.decodeMessage(it)}") }
        }
        m.handleMessageFromDart("flutter/accessibility", s.encodeMessage(mapOf("type" to "announce"))) {
            println("flutter/accessibility announce -> ${s.decodeMessage(it)}")
        }
        val c = StandardCallCodec.INSTANCE
        EventChannel(m, "example/events", c).setStreamHandler(object : StreamHandler {
            // The event is emitted as soon as the listen call is handled, before the loop below
            // prints what was sent.
            override fun onListen(sink: StreamSink) = sink.success("first event")
            override fun onCancel() {}
        })
        m.handleMessageFromDart("example/events", c.encodeMethodCall(MethodCall("listen", null))) {
            println("example/events listen -> ${c.decodeEnvelope(it!!)}")
        }
        // Each sent message is decoded as a method-call envelope, and the !! requires that none of
        // them is null.
        for ((channel, message) in m.jni.sent) println("to Dart on $channel: ${c.decodeEnvelope(message!!)}")
        val bundle = Bundle().apply { putString("id", "1"); putString("title", "Hello"); putString("message", "From the example") }
        // Unlike ScheduledReceiver, this passes a MethodResult, so success or failure is printed.
        PushPlugin(activity).sendNotification(bundle, null, null, object : MethodResult {
            override fun success(result: Any?) = println("notification -> $result")
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) =
                println("notification error $errorCode: $errorMessage")
            override fun notImplemented() {}
        })
    }
}
