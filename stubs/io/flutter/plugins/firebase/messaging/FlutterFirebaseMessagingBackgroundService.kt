// Stand-in for io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingBackgroundService: queues messages until the background isolate is ready.
package io.flutter.plugins.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder
import java.util.Collections
import java.util.LinkedList
import push.flutter.PushPlugin

class FlutterFirebaseMessagingBackgroundService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    companion object {
        /** Intents that came before the background isolate was initialized. */
        @JvmField
        val m: MutableList<Intent> = Collections.synchronizedList(LinkedList())

        /** The background executor (a kind-23 PushPlugin). */
        @JvmField
        var n: PushPlugin = PushPlugin(23)
    }
}
