// Stand-in for the Flutter engine's JNI bridge: keeps the platform messages, semantics actions and Dart callbacks it is handed.
package io.flutter.embedding.engine

import dart.BinaryReply
import io.flutter.view.AccessibilityBridge
import java.nio.ByteBuffer

class FlutterJNI {
    /** Messages sent to Dart, in order: channel, message and the reply through which Dart answers. */
    @JvmField
    val sent = ArrayList<Triple<String, ByteBuffer?, BinaryReply?>>()

    /** Semantics actions dispatched: [id, action, args]. */
    @JvmField
    val semanticsActions = ArrayList<List<Any?>>()

    /** The Dart callbacks the engine was asked to run, in order. */
    @JvmField
    val dartCallbacks = ArrayList<Any>()

    fun executeDartCallback(callback: Any) {
        dartCallbacks.add(callback)
    }

    /**
     * Only recorded here; Flutter's FlutterJNI passes the message to the native engine, and this
     * version never invokes the reply.
     */
    fun dispatchPlatformMessage(channel: String, message: ByteBuffer?, reply: BinaryReply?) {
        sent.add(Triple(channel, message, reply))
    }

    fun dispatchSemanticsAction(id: Int, action: AccessibilityBridge.Action?) = dispatchSemanticsAction(id, action, null)

    fun dispatchSemanticsAction(id: Int, action: AccessibilityBridge.Action?, args: Any?) {
        semanticsActions.add(listOf(id, action, args))
    }
}
