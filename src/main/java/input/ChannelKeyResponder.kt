/*
 * Builds the key responder wired to a JSON BasicChannel on flutter/keyevent; with a null messenger
 * the channel sends nothing and no answer ever comes back.
 */
package input

import app.platform.ChannelHandler
import channels.JsonCodec
import channels.Messenger
import embedding.ChannelDelegate
import messaging.BasicChannel

/** The key responder that sends key events to Dart on flutter/keyevent (JSON): ChannelHandler's kind 14. */
fun ChannelKeyResponder(messenger: Messenger?): ChannelHandler {
    val delegate = ChannelDelegate(14, null)
    delegate.target = BasicChannel(messenger, "flutter/keyevent", JsonCodec.INSTANCE, null)
    return ChannelHandler(delegate)
}
