/*
 * TypefaceLoader posts this to the main looper, so onFontRetrieved runs on the main thread.
 */
package scheduling

import android.graphics.Typeface
import callbacks.FontCallback

/** Hands a loaded [typeface] to [callback] when run. */
class RunnableTask(kind: Int, private val callback: FontCallback, private val typeface: Typeface) : Runnable {
    override fun run() = callback.onFontRetrieved(typeface)
}
