/*
 * Bundles the host view with its current text input. The connection and Dart's client are plain
 * mutable fields. Ime.isAcceptingText reads the connection, so setting or clearing inputConnection
 * switches whether text is accepted.
 */
package textinput

import android.view.View

/**
 * The text input of the [input.HostView] [view]: [ime] tells whether the IME takes text,
 * [inputConnection] is the open connection.
 */
class TextInputHost(@JvmField val view: View) {
    @JvmField
    val ime = Ime()
    @JvmField
    var inputConnection: EditingConnection? = null
    /** Dart's current text-input client, its id and configuration; null when there is none. */
    @JvmField
    var client: Pair<Int, Map<*, *>>? = null

    /** Stands for the InputMethodManager: text is accepted while a connection is open. */
    inner class Ime {
        fun isAcceptingText() = inputConnection != null
    }
}
