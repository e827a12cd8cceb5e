/*
 * Sends a method call to Dart with an optional result callback.
 */
package channels

/** Calls a Dart method; Dart's answer reaches [callback] (a null reply is notImplemented). */
interface MethodInvoker {
    fun invokeMethod(method: String, arguments: Any?, callback: MethodResult?)
}
