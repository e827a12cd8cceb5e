/*
 * Declares the preference operations that Dart can reach and wires each one to its own binary
 * message channel. For every incoming message, setUp decodes it with the standard codec into an
 * argument list, casts the items to the method's parameter types, calls the api, and encodes a
 * one-element reply list. If anything throws, the reply is a three-element error list instead. A
 * null api unregisters every handler for the suffix.
 */
package prefs

import channels.BinaryMessageHandler
import channels.Messenger
import channels.StandardCodec
import dart.BinaryReply
import java.nio.ByteBuffer

/** The preferences API that Dart calls over the messenger, one channel per method. */
interface PrefsAsyncApi {
    fun setBool(key: String, value: Boolean, options: PrefsOptions)
    fun setString(key: String, value: String, options: PrefsOptions)
    /**
     * setUp accepts any Number from the codec and widens it to Long.
     */
    fun setInt(key: String, value: Long, options: PrefsOptions)
    fun setDouble(key: String, value: Double, options: PrefsOptions)
    fun setEncodedStringList(key: String, value: String, options: PrefsOptions)
    fun setStringList(key: String, list: List<String>, options: PrefsOptions)
    fun getString(key: String, options: PrefsOptions): String?
    fun getBool(key: String, options: PrefsOptions): Boolean?
    fun getDouble(key: String, options: PrefsOptions): Double?
    fun getInt(key: String, options: PrefsOptions): Long?
    fun getStringList(key: String, options: PrefsOptions): List<*>?
    fun getStringListType(key: String, options: PrefsOptions): ListResult?
    fun getAll(allowList: List<String>?, options: PrefsOptions): Map<String, Any>
    fun getKeys(allowList: List<String>?, options: PrefsOptions): List<String>
    fun clear(allowList: List<String>?, options: PrefsOptions)

    companion object {
        /**
         * Registers (or, with a null api, removes) one handler per method on
         * "dev.flutter.pigeon.shared_preferences_android.SharedPreferencesAsyncApi.<method>.<suffix>".
         * The message is the argument list (options last, as [fileName]); the reply is [result],
         * or [code, message, details] when the method throws.
         */
        @JvmStatic
        fun setUp(messenger: Messenger, api: PrefsAsyncApi?, messageChannelSuffix: String) {
            // An empty suffix gives the bare channel name, while a suffix of "x" gives a name
            // ending in "setBool.x".
            val suffix = if (messageChannelSuffix.isEmpty()) "" else ".$messageChannelSuffix"
            // Each entry unpacks positional arguments; a wrong count or type throws, and the
            // caller then gets an error reply rather than a crash.
            val calls = mapOf<String, PrefsAsyncApi.(List<*>) -> Any?>(
                "setBool" to { setBool(it[0] as String, it[1] as Boolean, options(it[2])) },
                "setString" to { setString(it[0] as String, it[1] as String, options(it[2])) },
                "setInt" to { setInt(it[0] as String, (it[1] as Number).toLong(), options(it[2])) },
                "setDouble" to { setDouble(it[0] as String, (it[1] as Number).toDouble(), options(it[2])) },
                "setEncodedStringList" to { setEncodedStringList(it[0] as String, it[1] as String, options(it[2])) },
                "setStringList" to { setStringList(it[0] as String, (it[1] as List<*>).map { s -> s as String }, options(it[2])) },
                "getString" to { getString(it[0] as String, options(it[1])) },
                "getBool" to { getBool(it[0] as String, options(it[1])) },
                "getDouble" to { getDouble(it[0] as String, options(it[1])) },
                "getInt" to { getInt(it[0] as String, options(it[1])) },
                "getStringList" to { getStringList(it[0] as String, options(it[1])) },
                "getStringListType" to { getStringListType(it[0] as String, options(it[1]))?.toList() },
                "getAll" to { getAll(strings(it[0]), options(it[1])) },
                "getKeys" to { getKeys(strings(it[0]), options(it[1])) },
                "clear" to { clear(strings(it[0]), options(it[1])) }
            )
            // All fifteen channels are registered, or cleared, together.
            for ((method, call) in calls) {
                val channel = "dev.flutter.pigeon.shared_preferences_android.SharedPreferencesAsyncApi.$method$suffix"
                messenger.setMessageHandler(channel, api?.let { target ->
                    object : BinaryMessageHandler {
                        override fun onMessage(message: ByteBuffer?, reply: BinaryReply) {
                            val codec = StandardCodec.INSTANCE
                            val answer = try {
                                // Setters return Unit, which becomes null, so they reply [null]; a
                                // getInt that returns 5 replies [5].
                                listOf(target.call(codec.decodeMessage(message) as List<*>).takeIf { it != Unit })
                            } catch (e: Throwable) {
                                // Catching Throwable means that even cast errors from malformed
                                // messages reach Dart, for example ["ClassCastException", its
                                // toString, "Cause: null"].
                                listOf(e.javaClass.simpleName, e.toString(), "Cause: " + e.cause)
                            }
                            reply.reply(codec.encodeMessage(answer))
                        }
                    }
                })
            }
        }

        // The options carry a single string, the first list element; a null list or an empty list
        // gives null.
        private fun options(value: Any?) = PrefsOptions((value as List<*>?)?.firstOrNull() as String?)

        // A null allow-list stays null; otherwise each element must be a String, or the cast
        // throws.
        private fun strings(value: Any?) = (value as List<*>?)?.map { it as String }
    }
}
