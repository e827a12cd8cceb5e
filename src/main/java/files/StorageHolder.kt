/*
 * An open class with no members, serving only as a base type.
 */
package files

open class StorageHolder
