/*
 * Callback contract for a decoded channel message and its reply.
 */
package channels

/** Handles a decoded message of a message channel and answers through [reply]. */
fun interface IncomingHandler {
    fun handle(message: Any?, reply: Reply)
}
