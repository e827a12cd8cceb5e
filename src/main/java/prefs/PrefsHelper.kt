/*
 * Turns stored preference values into the values the API returns. A string tagged by one of the
 * two prefix constants is unwrapped according to its tag, a set is copied into a list, and an
 * optional allow list decides which keys pass.
 */
package prefs

import codec.ListCodec

object PrefsHelper {
    const val LIST_PREFIX = "VGhpcyBpcyB0aGUgcHJlZml4IGZvciBhIGxpc3Qu"
    const val DOUBLE_PREFIX = "VGhpcyBpcyB0aGUgcHJlZml4IGZvciBEb3VibGUu"

    /**
     * Turns a stored value into what the API returns: a platform-encoded list into the list, a
     * prefixed double into a Double, a legacy string set into a list. Anything else, including
     * the "!" JSON list form, is returned as it is.
     */
    @JvmStatic
    fun decode(value: Any?, codec: ListCodec): Any? = when {
        // The "!" test runs inside the list branch, so the JSON form keeps its prefix and never
        // reaches the codec.
        value is String && value.startsWith(LIST_PREFIX) ->
            if (value.startsWith("$LIST_PREFIX!")) value else codec.decode(value.substring(LIST_PREFIX.length))
        value is String && value.startsWith(DOUBLE_PREFIX) -> value.substring(DOUBLE_PREFIX.length).toDouble()
        value is Set<*> -> ArrayList(value)
        else -> value
    }

    /** A null allow list allows every key. */
    @JvmStatic
    fun isAllowed(key: String, value: Any?, allowList: Set<String>?): Boolean =
        allowList == null || key in allowList
}
