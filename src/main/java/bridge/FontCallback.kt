/*
 * Result callback for a font request, carrying either the typeface or a failure reason code.
 */
package bridge

import android.graphics.Typeface

/** Receives the outcome of a font request; a failure carries the non-zero result code. */
interface FontCallback {
    fun onTypefaceRetrieved(typeface: Typeface?)
    fun onTypefaceRequestFailed(reason: Int)
}
