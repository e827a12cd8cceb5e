/*
 * Receives the handled flag that ReplyAdapter unpacks from Dart's reply to a key event.
 */
package support

fun interface KeyHandledCallback {
    fun onKeyEventHandled(handled: Boolean)
}
