/*
 * Answers the keyboard and accessibility channels with empty results: messages get a null reply
 * and method calls get notImplemented.
 */
package bridges

import channels.IncomingHandler
import channels.MethodCall
import channels.MethodCallHandler
import channels.MethodResult
import channels.Messenger
import channels.NamedMethodChannel
import channels.Reply

/**
 * Kind 15 (target: a kind-16 PushPlugin) handles flutter/accessibility; (messenger) registers
 * flutter/keyboard for the keyboard manager later set in [target]. No target holds a method for
 * them: messages get a null reply, calls are not implemented. Other roles just hold [target].
 */
class Dispatcher(kind: Int, @JvmField var target: Any?) : IncomingHandler, MethodCallHandler {
    /**
     * Kind 13 with no target; at construction it registers itself as the method handler for
     * flutter/keyboard.
     */
    constructor(messenger: Messenger) : this(13, null) {
        NamedMethodChannel(messenger, "flutter/keyboard").setHandler(this)
    }

    /**
     * Replies even with nothing to say, so the sender's reply callback always fires.
     */
    override fun handle(message: Any?, reply: Reply) = reply.reply(null)

    override fun onMethodCall(call: MethodCall, result: MethodResult) = result.notImplemented()
}
