/*
 * Disables stylus handwriting on a view so that text input handles pen input.
 */
package compat

import android.view.View

object ViewCompatHelper {
    /** Turns off stylus auto handwriting: text input handles the pen itself. */
    fun configureView(view: View) {
        view.isAutoHandwritingEnabled = false
    }
}
