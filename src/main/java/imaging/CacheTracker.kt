/*
 * An observer of a memory cache; puts may carry any key, while hits and misses carry an
 * ImageCacheKey.
 */
package imaging

import keys.ImageCacheKey

/** Told about every hit, miss and put of a memory cache. */
interface CacheTracker {
    fun onCacheHit(key: ImageCacheKey)
    fun onCacheMiss(key: ImageCacheKey)
    fun onCachePut(key: Any)
}
