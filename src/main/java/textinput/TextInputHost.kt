package textinput

import android.view.View

/**
 * The text input of the [input.HostView] [view]: [b] tells whether the IME takes text, [j] is the
 * open connection.
 */
class TextInputHost(@JvmField val view: View) {
    @JvmField
    val b = Ime()
    @JvmField
    var j: EditingConnection? = null
    /** Dart's current text-input client, its id and configuration; null when there is none. */
    @JvmField
    var client: Pair<Int, Map<*, *>>? = null

    /** Stands for the InputMethodManager: text is accepted while a connection is open. */
    inner class Ime {
        fun isAcceptingText() = j != null
    }
}
