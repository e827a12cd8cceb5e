// Stand-in for io.flutter.view.FlutterCallbackInformation: a registered Dart callback, looked up by its handle.
package io.flutter.view

class FlutterCallbackInformation(
    @JvmField val callbackName: String,
    @JvmField val callbackClassName: String,
    @JvmField val callbackLibraryPath: String
) {
    companion object {
        /** The callbacks the engine knows, by handle. */
        @JvmField
        val registry = java.util.concurrent.ConcurrentHashMap<Long, FlutterCallbackInformation>()

        @JvmStatic
        fun lookupCallbackInformation(handle: Long): FlutterCallbackInformation? = registry[handle]
    }
}
