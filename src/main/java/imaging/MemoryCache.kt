/*
 * A contract for caching references by key: lookups take an ImageCacheKey, while cache accepts any
 * key object.
 */
package imaging

import keys.ImageCacheKey
import refs.SharedReference

interface MemoryCache {
    /** The stored reference, or null on a miss. */
    fun get(key: ImageCacheKey): SharedReference?

    /** Stores [reference]; gives the cached reference. */
    fun cache(key: Any, reference: SharedReference?): SharedReference?
}
