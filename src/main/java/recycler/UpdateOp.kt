/*
 * An empty open class with no members, so any content comes from subclasses.
 */
package recycler

open class UpdateOp
