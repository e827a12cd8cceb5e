/*
 * An open class with no members, used as the key type of image caches.
 */
package keys

open class ImageCacheKey
