// Stand-in for io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingBackgroundService: queues messages until the background isolate is ready, then hands them to it.
package io.flutter.plugins.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder
import app.AppContext
import common.Registry
import java.util.Collections
import java.util.LinkedList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService
import java.util.concurrent.atomic.AtomicBoolean
import push.flutter.PushPlugin

/**
 * A plain Service here, whereas the firebase_messaging plugin's class extends JobIntentService and
 * handles messages in onHandleWork.
 */
class FlutterFirebaseMessagingBackgroundService : Service() {
    /** The kind-24 background worker: its executor waits for Dart's answers. */
    private val worker = PushPlugin(a_2())

    override fun onBind(intent: Intent?): IBinder? = null

    /** Starts [n]'s background isolate with the stored callback handle, when one is stored. */
    override fun onCreate() {
        super.onCreate()
        AppContext.context = applicationContext
        val handle = getSharedPreferences("io.flutter.firebase.messaging.callback", MODE_PRIVATE).getLong("callback_handle", 0L)
        if (handle != 0L) n.startBackgroundIsolate(handle, Registry(6))
    }

    /**
     * Until [n] is initialized the intent waits in [m]. After that, [n] hands it to Dart on the
     * worker, which waits for Dart's reply and then stops this start.
     */
    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        synchronized(m) {
            if (!(n.primary as AtomicBoolean).get()) {
                m.add(intent)
                return START_NOT_STICKY
            }
        }
        (worker.primary as ExecutorService).execute {
            val latch = CountDownLatch(1)
            n.handleBackgroundMessage(intent, latch)
            latch.await()
            stopSelf(startId)
        }
        return START_NOT_STICKY
    }

    companion object {
        /** Intents that came before the background isolate was initialized. */
        @JvmField
        val m: MutableList<Intent> = Collections.synchronizedList(LinkedList())

        /** The background executor (a kind-23 PushPlugin). */
        @JvmField
        var n: PushPlugin = PushPlugin(23)
    }
}
