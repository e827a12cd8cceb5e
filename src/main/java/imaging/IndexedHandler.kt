/*
 * One class that plays two roles: a reflective InstanceFactory and a method-call handler that
 * turns down every call.
 */
package imaging

import channels.MethodCall
import channels.MethodCallHandler
import channels.MethodResult
import java.lang.reflect.Constructor
import java.lang.reflect.InvocationTargetException
import reflect.InstanceFactory

/**
 * Kind 1: [construct] calls the no-arg constructor [target]. Kind 16: the process-text channel
 * handler of [target]; it serves no method.
 */
class IndexedHandler(kind: Int, private val target: Any?) : MethodCallHandler, InstanceFactory {
    /**
     * For this role target must be a Constructor, otherwise the cast throws ClassCastException.
     */
    override fun construct(): Any? = try {
        (target as Constructor<*>).newInstance()
    } catch (e: InvocationTargetException) {
        // Unwraps InvocationTargetException so the constructor's own exception becomes the cause,
        // not the reflective wrapper.
        throw RuntimeException("Failed to invoke $target with no args", e.targetException)
    }

    /**
     * Every call is answered with notImplemented, whatever its method name.
     */
    override fun onMethodCall(call: MethodCall, result: MethodResult) = result.notImplemented()
}
