/*
 * Three-way completion contract for a method call: success, error or notImplemented.
 */
package channels

/** The answer path of a method call: exactly one of the three is called. */
interface MethodResult {
    fun success(result: Any?)
    fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)
    fun notImplemented()
}

typealias CallResult = MethodResult
