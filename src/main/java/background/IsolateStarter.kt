/*
 * Starts a background Dart isolate at most once. As a Runnable, it initialises the loader,
 * resolves a registered callback handle and asks the engine to execute it on a fresh messenger.
 */
package background

import android.os.Handler
import android.util.Log
import channels.NamedMethodChannel
import common.Registry
import dart.DartMessenger
import io.flutter.view.FlutterCallbackInformation
import loader.Loader
import push.flutter.PushPlugin

/**
 * Starts the background isolate for [callbackHandle] (posted to the main looper): the loader is
 * initialised, the callback resolved and handed to the engine to run, and the background channel,
 * whose calls reach [plugin], becomes plugin.secondary; plugin.tertiary, the engine's messenger,
 * marks it started. An unknown handle is logged and nothing starts.
 */
class IsolateStarter(
    private val plugin: PushPlugin,
    private val loader: Loader,
    handler: Handler,
    registry: Registry,
    private val callbackHandle: Long
) : Runnable {
    override fun run() {
        // A non-null tertiary means an isolate has already started, so running again does nothing.
        if (plugin.tertiary != null) return
        // Must come before the engine call, because it yields the bundle path that the callback is
        // built with.
        val bundlePath = loader.ensureInitialized()
        val info = FlutterCallbackInformation.lookupCallbackInformation(callbackHandle)
        if (info == null) {
            Log.e("FLTFireBGExecutor", "Failed to find registered callback")
            return
        }
        val messenger = DartMessenger(loader.jni)
        val channel = NamedMethodChannel(messenger, "plugins.flutter.io/firebase_messaging_background")
        channel.setHandler(plugin)
        // Both fields are set before the callback executes, so the isolate's first calls on the
        // background channel find a handler instead of a null reply.
        plugin.secondary = channel
        plugin.tertiary = messenger
        val callback = PushPlugin(null, bundlePath, info, 14)
        loader.jni.executeDartCallback(callback)
        Log.i("FLTFireBGExecutor", "Running $callback")
    }
}
