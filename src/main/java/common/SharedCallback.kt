/*
 * Handles text-input client changes by updating the owner's TextInputHost and restarting the IME
 * connection; any other call answers notImplemented.
 */
package common

import android.content.Context
import android.view.inputmethod.InputMethodManager
import app.platform.ChannelHandler
import channels.MethodCall
import channels.MethodCallHandler
import channels.MethodResult
import textinput.TextInputHost

/**
 * A method handler that points back at [owner]: kind 17 serves flutter/localization and holds no
 * method. Kind 24 is a text-input delegate's target: "TextInput.setClient" [id, configuration]
 * makes that client current for its owner's (a kind-25 ChannelHandler) TextInputHost and
 * "TextInput.clearClient" ends it; either closes the open connection and restarts the view's
 * input. Other calls are not implemented.
 */
class SharedCallback(kind: Int, @JvmField var owner: Any?) : MethodCallHandler {
    override fun onMethodCall(call: MethodCall, result: MethodResult) {
        // If the owner is not a ChannelHandler holding a TextInputHost, every call is
        // unimplemented, as for kind 17.
        val host = (owner as? ChannelHandler)?.secondary as? TextInputHost ?: return result.notImplemented()
        when (call.method) {
            "TextInput.setClient" -> {
                val arguments = call.arguments as List<*>
                // Arguments [3, {...}] set client to (3, that configuration map); a wrongly shaped
                // argument list throws ClassCastException.
                host.client = (arguments[0] as Number).toInt() to arguments[1] as Map<*, *>
            }
            "TextInput.clearClient" -> host.client = null
            else -> return result.notImplemented()
        }
        // The old connection is dropped first, so the restart below has the view open a new one
        // for the new client.
        host.inputConnection = null
        val ime = host.view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        ime.restartInput(host.view)
        result.success(null)
    }
}
