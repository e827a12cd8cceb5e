/*
 * An open class with no members, usable only as a base type.
 */
package extras

open class CreationParams
