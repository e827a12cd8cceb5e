/*
 * Result callback for loading a font resource: either a typeface or a failure.
 */
package callbacks

import android.graphics.Typeface

/** Receives the outcome of loading a font resource. */
interface FontCallback {
    fun onFontRetrieved(typeface: Typeface)
    fun onFailed()
}
