/*
 * An empty open class that declares no members, so any state or behaviour comes from subclasses.
 */
package prefs

open class StoreOptions
