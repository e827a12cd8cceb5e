/*
 * Writes error-level messages to the Android log under a tag.
 */
package app.platform

import android.util.Log

object SdkLog {
    fun error(tag: String, msg: String) {
        Log.e(tag, msg)
    }
}
