/*
 * Wires the single activity: it stores the application Context, builds one DartMessenger over a
 * new FlutterJNI, registers every platform channel on that messenger, then shows the HostView with
 * focus. The text-input channel is created first, but it is joined to the view's text-input plugin
 * only once the HostView exists.
 */
package app.platform

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import app.AppContext
import channels.NamedMethodChannel
import codec.ListCodec
import dart.DartMessenger
import embedding.ChannelDelegate
import input.HostView
import io.flutter.embedding.engine.FlutterJNI
import push.flutter.PushPlugin
import results.ShareResultManager
import share.Sharer

/**
 * Starts the engine stand-in and its messenger, registers the platform channels and shows the
 * [HostView], whose text input flutter/textinput drives.
 */
class MainActivity : Activity() {
    lateinit var messenger: DartMessenger
    lateinit var hostView: HostView
    private val shareResults = ShareResultManager()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set before anything else, because reading the lateinit context before assignment throws.
        AppContext.context = applicationContext
        val jni = FlutterJNI()
        messenger = DartMessenger(jni)
        val textInput = ChannelHandler(messenger, 22).secondary as NamedMethodChannel
        ChannelHandler(messenger, 23)
        ChannelHandler(messenger, packageManager)
        PushPlugin(messenger, jni)
        PushPlugin(messenger, this, ListCodec())
        NamedMethodChannel(messenger, "dev.fluttercommunity.plus/share").setHandler(ChannelHandler(Sharer(this), shareResults))
        hostView = HostView(this, messenger)
        // The text-input channel's handler must be a ChannelDelegate, or this cast throws.
        ChannelHandler(hostView.textInputPlugin, textInput.handler as ChannelDelegate)
        setContentView(hostView)
        hostView.requestFocus()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The share manager receives only the request code.
        shareResults.onActivityResult(requestCode)
    }
}
