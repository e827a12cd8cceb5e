/*
 * An empty open class with no members, so only subclasses add content.
 */
package refs

open class SharedReference
