package common

import channels.MethodCall
import channels.MethodCallHandler
import channels.MethodResult

/**
 * A method handler that points back at [owner]: kind 17 serves flutter/localization, kind 24 is a
 * text-input delegate's target. Neither role holds a method, so every call is not implemented.
 */
class SharedCallback(kind: Int, @JvmField var owner: Any?) : MethodCallHandler {
    override fun onMethodCall(call: MethodCall, result: MethodResult) = result.notImplemented()
}
