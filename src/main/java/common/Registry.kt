/*
 * Lock-guarded list of registry entries with a kind tag.
 */
package common

import fragments.RegistryEntry

/** Kind 6: the entries of a fragment manager. */
open class Registry(val kind: Int) {
    private val items = ArrayList<RegistryEntry?>()

    fun add(entry: RegistryEntry?) {
        // Adding and copying lock the same list, so a copy never sees a half-done add.
        synchronized(items) { items.add(entry) }
    }

    /** A copy, so entries may change while it is walked. */
    open fun entries(): List<RegistryEntry?> = synchronized(items) { ArrayList(items) }
}
