/*
 * Callback for sending one decoded answer back on a message channel.
 */
package channels

/** A decoded answer on a message channel. */
fun interface Reply {
    fun reply(reply: Any?)
}
