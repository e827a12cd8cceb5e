/*
 * Callback contract for one incoming method call and its result.
 */
package channels

interface MethodCallHandler {
    fun onMethodCall(call: MethodCall, result: MethodResult)
}

typealias CallHandler = MethodCallHandler
