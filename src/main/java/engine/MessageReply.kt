/*
 * Gives the engine package the name MessageReply for dart.BinaryReply, adding nothing to it.
 */
package engine

typealias MessageReply = dart.BinaryReply
