/*
 * Lets the engine package refer to channels.Messenger as Messenger, with no changes.
 */
package engine

typealias Messenger = channels.Messenger
