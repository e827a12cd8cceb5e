/*
 * Two roles chosen by kind: a reflective factory for empty EnumSets, and a forwarding method
 * handler whose target can be swapped later.
 */
package embedding

import channels.MethodCall
import channels.MethodCallHandler
import channels.MethodResult
import java.lang.reflect.ParameterizedType
import java.util.EnumSet
import reflect.InstanceFactory

/**
 * Kind 1: [construct] makes an empty EnumSet for the element enum of the EnumSet type [arg].
 * Kind 22: the text-input channel handler of [arg]; Dart's calls go on to [target] when it is a
 * method handler (see ChannelHandler's kind 25), else they are not implemented.
 */
class ChannelDelegate(kind: Int, private val arg: Any?) : MethodCallHandler, InstanceFactory {
    /** What calls routed through this delegate reach, e.g. the key-event channel. */
    var target: Any? = null

    @Suppress("UNCHECKED_CAST")
    override fun construct(): Any? {
        // For an arg of EnumSet<TimeUnit>, the first type argument TimeUnit is taken and
        // noneOf(TimeUnit) is returned; a raw or non-class argument throws.
        val element = (arg as? ParameterizedType)?.actualTypeArguments?.get(0) as? Class<*>
            ?: throw IllegalStateException("Invalid EnumSet type: $arg")
        return EnumSet.noneOf(element as Class<Nothing>)
    }

    /**
     * target is read on every call, so setting it later redirects calls on a channel that is
     * already registered.
     */
    override fun onMethodCall(call: MethodCall, result: MethodResult) =
        (target as? MethodCallHandler)?.onMethodCall(call, result) ?: result.notImplemented()
}
