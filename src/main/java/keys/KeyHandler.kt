/*
 * A KeyResponder that turns each key event into a map, sends it on a ChannelWrapper's channel, and
 * answers the callback from the reply.
 */
package keys

import android.view.KeyEvent
import channels.Reply
import input.KeyResponder
import support.KeyHandledCallback
import wrappers.ChannelWrapper

/**
 * Sends key data on the wrapper's channel; Dart's Boolean answer is the handled flag. Actions other
 * than down and up are not handled. [options] and [settings] are read by a holder role.
 */
class KeyHandler(private val wrapper: ChannelWrapper) : KeyResponder {
    @JvmField
    var options: Any? = util.Options()
    @JvmField
    var settings: Any? = work.WorkSettings()

    override fun handleEvent(event: KeyEvent, onKeyEventHandledCallback: KeyHandledCallback) {
        val type = when (event.action) {
            // A down event with repeatCount above 0 is a held key, so its type is "repeat".
            KeyEvent.ACTION_DOWN -> if (event.repeatCount > 0) "repeat" else "down"
            KeyEvent.ACTION_UP -> "up"
            else -> return onKeyEventHandledCallback.onKeyEventHandled(false)
        }
        // A unicodeChar of 0 means there is no printable character, so "character" is null.
        // Otherwise Character.toChars builds the String, which also covers code points beyond the
        // BMP.
        val data = mapOf(
            "type" to type,
            "physical" to event.scanCode,
            "logical" to event.keyCode,
            "character" to event.unicodeChar.takeIf { it != 0 }?.let { String(Character.toChars(it)) }
        )
        // Any reply other than exactly true, including null or a non-Boolean value, counts as not
        // handled.
        wrapper.channel.send(data, Reply { onKeyEventHandledCallback.onKeyEventHandled(it == true) })
    }
}
