/*
 * One object with several roles (a module, a flow and a channel reply), each using first and
 * second differently depending on the constructor.
 */
package common

import app.platform.ChannelHandler
import channels.Reply
import dart.BinaryReply
import flow.DataFlow
import flow.ValueCollector
import messaging.BasicChannel
import modules.Module

/**
 * Roles by constructor: (17) holds the pending map of completion sources in [payload];
 * (handler, reply, 21, false) is the reply to a message on the handler's channel, encoded with its
 * codec; (16, context, decoder) is a decoder-chain module. As a flow it emits each value of the
 * Iterable in [first].
 */
class SharedHandler : Module, DataFlow, Reply {
    @JvmField
    var first: Any? = null
    @JvmField
    var second: Any? = null
    @JvmField
    val payload: Any? = HashMap<Any?, Any?>()

    constructor(kind: Int)

    constructor(kind: Int, first: Any?, second: Any?) {
        this.first = first
        this.second = second
    }

    /**
     * Same as the three-argument form, with the handler and the reply stored in first and second.
     */
    constructor(first: Any?, second: Any?, kind: Int, flag: Boolean) : this(kind, first, second)

    override suspend fun collect(collector: ValueCollector) {
        // first must be an Iterable here, or the cast throws.
        for (value in first as Iterable<*>) collector.emit(value)
    }

    override fun reply(reply: Any?) {
        // Encodes with the handler's channel codec before handing the bytes to the binary reply.
        val channel = (first as ChannelHandler).primary as BasicChannel
        (second as BinaryReply).reply(channel.codec.encodeMessage(reply))
    }
}
