package app.platform

import android.app.Activity
import android.os.Bundle
import app.AppContext
import channels.NamedMethodChannel
import codec.ListCodec
import dart.DartMessenger
import embedding.ChannelDelegate
import input.HostView
import io.flutter.embedding.engine.FlutterJNI
import push.flutter.PushPlugin

/** Starts the engine stand-in and its messenger, registers the platform channels and shows the [HostView], whose text input flutter/textinput drives. */
class MainActivity : Activity() {
    lateinit var messenger: DartMessenger
    lateinit var hostView: HostView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppContext.context = applicationContext
        val jni = FlutterJNI()
        messenger = DartMessenger(jni)
        val textInput = ChannelHandler(messenger, 22).secondary as NamedMethodChannel
        ChannelHandler(messenger, 23)
        ChannelHandler(messenger, packageManager)
        PushPlugin(messenger, jni)
        PushPlugin(messenger, this, ListCodec())
        hostView = HostView(this, messenger)
        ChannelHandler(hostView.textInputPlugin, textInput.handler as ChannelDelegate)
        setContentView(hostView)
        hostView.requestFocus()
    }
}
