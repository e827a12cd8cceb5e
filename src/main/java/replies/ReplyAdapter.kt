/*
 * Routes a key event's reply in two hops. reply unpacks the flag and hands it to the ReplyAdapter
 * held as its target. That adapter's onHandled then casts its own target to KeyHandledCallback and
 * passes the flag on.
 */
package replies

import android.util.Log
import channels.Reply
import support.KeyHandledCallback

/**
 * Kind 7 (target: a kind-4 adapter): Dart's JSON answer {"handled": bool} to a key event, passed
 * on as a flag (false when null or malformed). Kind 4 (target: a KeyHandledCallback): hands the
 * flag to the callback.
 */
class ReplyAdapter(kind: Int, private val target: Any?) : Reply {
    override fun reply(reply: Any?) {
        var handled = false
        if (reply != null) {
            try {
                // A reply that is not a map, or whose "handled" entry is missing or not a Boolean,
                // makes the cast throw a RuntimeException. That exception is caught below, so
                // handled stays false.
                handled = (reply as Map<*, *>)["handled"] as Boolean
            } catch (e: RuntimeException) {
                Log.e("KeyEventChannel", "Unable to unpack JSON message", e)
            }
        }
        (target as ReplyAdapter).onHandled(handled)
    }

    fun onHandled(handled: Boolean) = (target as KeyHandledCallback).onKeyEventHandled(handled)
}
