package textinput

/** The text input of an [input.HostView]: [b] tells whether the IME takes text, [j] is the open connection. */
class TextInputHost {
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
