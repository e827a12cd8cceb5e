package text

object TextUtil {
    /** The error code reported to Dart, as a string. */
    fun errorCode(code: Int): String = code.toString()

    fun appendAll(sb: StringBuilder, a: String?, b: String?): String = sb.append(a).append(b).toString()
}
