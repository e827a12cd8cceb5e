/*
 * Counts down one answer per responder and redispatches the event only after every answer has
 * arrived and none was handled.
 */
package fragments

import android.view.KeyEvent
import push.flutter.PushPlugin

/** Gathers the answers of [plugin]'s responders to [event]; when all say not handled, the plugin redispatches it. */
class KeyCallback(private val plugin: PushPlugin, private val event: KeyEvent) {
    /**
     * primary is cast to an array, and its size is the number of answers to wait for.
     */
    private var unanswered = (plugin.primary as Array<*>).size
    private var handled = false

    fun onResponse(handled: Boolean) {
        this.handled = this.handled || handled
        // With two responders answering false then true, the count reaches 0 with handled true, so
        // nothing is redispatched.
        if (--unanswered == 0 && !this.handled) plugin.redispatchKeyEvent(event)
    }
}
