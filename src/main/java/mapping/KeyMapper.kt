/*
 * A single-method conversion applied to each stored value, given the store's options.
 */
package mapping

import prefs.StoreOptions

/** Maps a stored value to what the reader wants. */
fun interface KeyMapper {
    fun map(value: Any?, options: StoreOptions): Any?
}
