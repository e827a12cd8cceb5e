/*
 * Loads a typeface for a font-family resource. createFromFamily picks the closest font, and
 * FileFontLoader copies its raw file into a temporary file and builds the Typeface from it. A
 * success is cached in a 16-entry LRU and posted to the callback on the main looper. A failure
 * calls onFailed at once, on the caller's thread.
 */
package typeface

import android.content.Context
import android.content.res.Resources
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.util.LruCache
import callbacks.FontCallback
import java.io.File
import scheduling.RunnableTask

object TypefaceLoader {
    /** Loaded font resources by [cacheKey]. */
    val cache = LruCache<String, Typeface>(16)

    val impl = FileFontLoader()

    /**
     * Example: package "app", path "res/font/a.xml", cookie 1, id 7 and style 0 give the key
     * "app-res/font/a.xml-1-7-0". The id must be a valid resource, or getResourcePackageName
     * throws.
     */
    fun cacheKey(resources: Resources, id: Int, path: String, cookie: Int, style: Int): String =
        resources.getResourcePackageName(id) + "-" + path + "-" + cookie + "-" + id + "-" + style

    /**
     * Loads the font of [family] closest to [style], caches it under the family resource's key
     * and reports to [callback]; success reaches it on the main looper.
     */
    fun createFromFamily(
        context: Context, family: FontFamily, resources: Resources, id: Int, path: String,
        cookie: Int, style: Int, callback: FontCallback
    ): Typeface? {
        val typeface = family.match(style)?.let { impl.createFromResources(context, resources, it.resId, it.path, style) }
        if (typeface == null) {
            callback.onFailed()
        } else {
            cache.put(cacheKey(resources, id, path, cookie, style), typeface)
            Handler(Looper.getMainLooper()).post(RunnableTask(10, callback, typeface))
        }
        return typeface
    }

    /** Loads a font file resource through a temporary copy in the cache directory. */
    class FileFontLoader {
        /** Null when the file cannot be copied or is not a font. */
        fun createFromResources(context: Context, resources: Resources, id: Int, path: String, style: Int): Typeface? =
            try {
                // Typeface.createFromFile needs a file, hence the copy. finally deletes it whether
                // or not loading succeeds, and any exception, including a failed copy, becomes
                // null.
                val file = File.createTempFile("font", null, context.cacheDir)
                try {
                    resources.openRawResource(id).use { input -> file.outputStream().use { input.copyTo(it) } }
                    Typeface.createFromFile(file)
                } finally {
                    file.delete()
                }
            } catch (e: Exception) {
                null
            }
    }
}
