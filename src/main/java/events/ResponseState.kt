/*
 * Bridges a responder's one-time answer into a KeyCallback: the first answer is recorded and
 * forwarded.
 */
package events

import fragments.KeyCallback
import support.KeyHandledCallback

/** One responder's answer to one key event, passed to [callback]; [handled] is set once it has answered. */
class ResponseState : KeyHandledCallback {
    @JvmField
    var callback: KeyCallback? = null
    @JvmField
    var handled = false

    override fun onKeyEventHandled(handled: Boolean) {
        // check throws IllegalStateException on a second answer, so the KeyCallback never counts
        // one responder twice.
        check(!this.handled) { "The onKeyEventHandledCallback should be called exactly once." }
        this.handled = true
        callback?.onResponse(handled)
    }
}
