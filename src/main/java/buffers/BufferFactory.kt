/*
 * An open class with no members, for other classes to extend.
 */
package buffers

open class BufferFactory
