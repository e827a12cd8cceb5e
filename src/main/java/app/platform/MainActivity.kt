package app.platform

import android.app.Activity
import android.os.Bundle
import app.AppContext
import codec.ListCodec
import dart.DartMessenger
import input.HostView
import io.flutter.embedding.engine.FlutterJNI
import push.flutter.PushPlugin

/** Starts the engine stand-in and its messenger, registers the platform channels and shows the [HostView]. */
class MainActivity : Activity() {
    lateinit var messenger: DartMessenger
    lateinit var hostView: HostView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppContext.context = applicationContext
        val jni = FlutterJNI()
        messenger = DartMessenger(jni)
        ChannelHandler(messenger, 22)
        ChannelHandler(messenger, 23)
        ChannelHandler(messenger, packageManager)
        PushPlugin(messenger, jni)
        PushPlugin(messenger, this, ListCodec())
        hostView = HostView(this, messenger)
        setContentView(hostView)
        hostView.requestFocus()
    }
}
