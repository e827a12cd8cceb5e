/*
 * Lets code in this package refer to messaging.BasicChannel as MessageChannel.
 */
package bridge

typealias MessageChannel = messaging.BasicChannel
