/*
 * Creates a BasicChannel named flutter/keydata with the standard codec on the given, possibly
 * null, messenger. target is a free mutable slot that starts as null.
 */
package wrappers

import channels.Messenger
import channels.StandardCodec
import messaging.BasicChannel

/** The key-data channel on a messenger; [target] is what a holder role points at (e.g. a RecyclerView). */
class ChannelWrapper(messenger: Messenger?) {
    @JvmField
    val channel = BasicChannel(messenger, "flutter/keydata", StandardCodec.INSTANCE, null)
    @JvmField
    var target: Any? = null
}
