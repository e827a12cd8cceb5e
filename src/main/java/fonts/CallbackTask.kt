/*
 * A Runnable that hands a typeface, possibly null, to a font callback on whichever thread runs it.
 */
package fonts

import android.graphics.Typeface
import bridge.FontCallback

/** Delivers a retrieved [typeface] to [callback] when run. */
class CallbackTask(kind: Int, private val callback: FontCallback, private val typeface: Typeface?) : Runnable {
    override fun run() = callback.onTypefaceRetrieved(typeface)
}
