/*
 * Static holder for the application Context; reading it before it is assigned throws.
 */
package app

import android.content.Context

/** Holds the application Context; MainActivity sets it at start. */
class AppContext {
    companion object {
        @JvmStatic
        lateinit var context: Context
    }
}
