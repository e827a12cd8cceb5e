package prefs

/** The encoding of a stored list; [jsonEncodedValue] is the whole stored string for JSON_ENCODED. */
class ListResult(val jsonEncodedValue: String?, val type: ListEncoding) {
    /** The form sent over the channel: [jsonEncodedValue, type ordinal]. */
    fun toList(): List<Any?> = listOf(jsonEncodedValue, type.ordinal)
}
