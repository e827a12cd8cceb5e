/*
 * Small string helpers. errorCode gives the decimal form of the code. appendAll appends both
 * parts, writing a null part as "null", and returns the whole builder's text.
 */
package text

object TextUtil {
    /** The error code reported to Dart, as a string. */
    fun errorCode(code: Int): String = code.toString()

    fun appendAll(builder: StringBuilder, first: String?, second: String?): String = builder.append(first).append(second).toString()
}
