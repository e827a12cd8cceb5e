/*
 * An open class with no members, which subclasses may extend.
 */
package events

open class EventConfig
