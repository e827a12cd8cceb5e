/*
 * Gives channels.MethodResult a second name, so both names denote one type.
 */
package replies

typealias ResultReply = channels.MethodResult
