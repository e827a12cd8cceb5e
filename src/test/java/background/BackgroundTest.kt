/*
 * Exercises PushPlugin's background message path on Robolectric and inspects the traffic through
 * the FlutterJNI fake held by the singleton's Loader. Tests start a background isolate from a
 * registered callback handle and feed service intents that carry a parcelled MessageData. They
 * answer for Dart by calling handleMessageFromDart on the background channel. Messages sent to
 * Dart are decoded from jni.sent, whose entries hold the channel, the payload and a reply. The
 * file also covers encoder lookup by exact class and the forwarding of semantics actions.
 */
package background

import android.content.Intent
import android.os.*
import app.AppContext
import channels.*
import channels.StandardCallCodec.Companion.INSTANCE as C
import common.Registry
import dart.DartMessenger
import encoding.*
import io.flutter.embedding.engine.FlutterJNI
import io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingBackgroundService as S
import io.flutter.view.*
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import loader.Loader
import messaging.MessageData
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.shadows.*
import push.flutter.PushPlugin

@RunWith(RobolectricTestRunner::class)
class BackgroundTest {
    /**
     * Earlier traffic may already be in jni.sent, so tests take indexes relative to a size
     * captured first.
     */
    val jni get() = (PushPlugin.getInstance().primary as Loader).jni

    fun started(): PushPlugin {
        AppContext.context = RuntimeEnvironment.getApplication()
        // Handle 7 is registered before startBackgroundIsolate so that the callback lookup for it
        // succeeds.
        FlutterCallbackInformation.registry[7L] = FlutterCallbackInformation("cb", "C", "lib")
        val p = PushPlugin(23)
        p.startBackgroundIsolate(7L, Registry(6))
        // The isolate start work is posted to the main looper; idling runs it before the plugin is
        // returned.
        ShadowLooper.idleMainLooper()
        return p
    }

    fun intent(v: String): Intent {
        val parcel = Parcel.obtain()
        // The MessageData is marshalled to bytes under the notification extra, with from set to s
        // and the data key k holding v.
        MessageData(Bundle().apply { putString("from", "s"); putString("k", v) }).writeToParcel(parcel, 0)
        return Intent().putExtra("notification", parcel.marshall())
    }

    fun logged(s: String) = ShadowLog.getLogsForTag("FLTFireBGExecutor").any { s in it.msg }

    /**
     * Decodes the i-th payload sent to Dart as a standard method call.
     */
    fun sent(i: Int) = C.decodeMethodCall(jni.sent[i].second)

    fun fromDart(p: PushPlugin, m: String): ByteBuffer? {
        var r: ByteBuffer? = null
        (p.tertiary as DartMessenger).handleMessageFromDart(
            "plugins.flutter.io/firebase_messaging_background", C.encodeMethodCall(MethodCall(m, null))
        ) { r = it }
        // Stays null when the handler did not reply synchronously or replied with null.
        return r
    }

    @Test
    fun b1OneInstance() = assertSame(PushPlugin.getInstance(), PushPlugin.getInstance())

    @Test
    fun b2b4ServiceQueuesThenDelivers() {
        // Handle 7 starts the isolate, and handle 5 is passed to Dart as userCallbackHandle with
        // each message.
        RuntimeEnvironment.getApplication().getSharedPreferences("io.flutter.firebase.messaging.callback", 0).edit()
            .putLong("callback_handle", 7L).putLong("user_callback_handle", 5L).commit()
        FlutterCallbackInformation.registry[7L] = FlutterCallbackInformation("cb", "C", "lib")
        S.n = PushPlugin(23)
        val s = Robolectric.buildService(S::class.java).create()
        ShadowLooper.idleMainLooper()
        // Creating the service starts the isolate from the stored handle, and FlutterJNI receives
        // the registered library and function.
        assertEquals("DartCallback( bundle path: flutter_assets, library path: lib, function: cb )", "${jni.dartCallbacks.last()}")
        S.n.startBackgroundIsolate(7L, Registry(6))
        // A second start is refused and logged rather than starting another isolate.
        assertTrue(logged("already"))
        val n = jni.sent.size
        for ((i, k) in listOf("a", "b").withIndex()) s.withIntent(intent(k)).startCommand(0, i + 1)
        // Before Dart reports initialized, nothing is sent for the two intents and S.m has size 2.
        assertEquals(listOf(n, 2), listOf(jni.sent.size, S.m.size))
        // The initialized call is answered with true, after which S.m is empty.
        assertEquals(true, C.decodeEnvelope(fromDart(S.n, "MessagingBackground#initialized")!!))
        assertTrue(S.m.isEmpty())
        s.withIntent(intent("c")).startCommand(0, 3)
        // Delivery can finish after startCommand returns, so the test polls instead of asserting
        // at once.
        until { jni.sent.size == n + 3 }
        // Messages reach Dart in intent order, with the two earlier ones ahead of c.
        assertEquals(listOf("a", "b", "c"), (n until n + 3).map {
            ((sent(it).argument("message") as Map<*, *>)["data"] as Map<*, *>)["k"]
        })
        val call = sent(n + 2)
        // senderId is filled from the from field, and data carries only the remaining bundle key.
        assertEquals(listOf("MessagingBackground#onMessage", 5L, mapOf("senderId" to "s", "from" to "s", "data" to mapOf("k" to "c"))),
            listOf(call.method, call.argument("userCallbackHandle"), call.argument("message")))
        jni.sent.last().third!!.reply(C.encodeSuccess(null))
        // Answering the last onMessage lets the service stop itself with the latest start id, 3.
        until { Shadows.shadowOf(s.get()).stopSelfId == 3 }
    }

    fun until(done: () -> Boolean) {
        // Checks every 10 ms and fails the test once five seconds have passed.
        val end = System.currentTimeMillis() + 5000
        while (!done()) assertTrue(System.currentTimeMillis() < end).also { Thread.sleep(10) }
    }

    @Test
    fun dropsAndOtherMethods() {
        val n = jni.sent.size
        // With no isolate started, the message is dropped and logged.
        PushPlugin(23).handleBackgroundMessage(intent("x"), null)
        assertTrue(logged("no onBack"))
        val p = started()
        // An intent without the notification extra is logged as not found; neither case sends
        // anything to Dart.
        p.handleBackgroundMessage(Intent(), null)
        assertTrue(logged("not found"))
        assertEquals(n, jni.sent.size)
        // Unknown background methods get a null reply.
        assertNull(fromDart(p, "other"))
    }

    @Test
    fun b5ExactClass() {
        val e = hashMapOf<Any, ObjectEncoder>(
            String::class.java to ObjectEncoder { v, c -> c.stream.write("$v".toByteArray()) },
            Exception::class.java to ObjectEncoder { _, c -> c.stream.write(1) }
        )
        val p = PushPlugin(e, e, e[String::class.java], 3)
        val out = ByteArrayOutputStream()
        p.encodeMessage("ab", out)
        p.encodeMessage(Exception(), out)
        // The String encoder writes ab as bytes 97 and 98, and the Exception encoder writes 1.
        assertArrayEquals(byteArrayOf(97, 98, 1), out.toByteArray())
        // Lookup is by exact class: Double has no entry, and RuntimeException does not match the
        // Exception entry even though it is a subclass.
        for (v in listOf(1.5, RuntimeException())) assertThrows(EncodingException::class.java) { p.encodeMessage(v, out) }
    }

    @Test
    fun b6Semantics() {
        val e = FlutterJNI()
        val p = PushPlugin(DartMessenger(e), e)
        val tap = AccessibilityBridge.Action.TAP
        p.dispatchSemanticsAction(3, tap)
        p.dispatchSemanticsActionWithArgs(4, tap, "x")
        // Actions sent without arguments are recorded with null arguments.
        assertEquals(listOf(listOf(3, tap, null), listOf(4, tap, "x")), e.semanticsActions)
        val k7 = PushPlugin(7)
        assertEquals("FragmentManager{${Integer.toHexString(System.identityHashCode(k7))} in null}}", "$k7")
    }
}
