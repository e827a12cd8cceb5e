/*
 * Turns a push message's bundle into the map Dart receives, sorting keys into headers, data and
 * notification.
 */
package convert

import messaging.MessageData

object MessageMaps {
    /**
     * Maps each Dart name to a bundle key; senderId and from both read the from key.
     */
    private val HEADERS = mapOf(
        "senderId" to "from", "from" to "from", "messageId" to "google.message_id",
        "messageType" to "message_type", "collapseKey" to "collapse_key",
        "sentTime" to "google.sent_time", "ttl" to "google.ttl"
    )

    /**
     * The map Dart receives as "message": the present headers, "data" (the keys that are not
     * headers) and "notification" (the "gcm.notification." keys, when there are any).
     */
    @JvmStatic
    fun toMap(message: MessageData): Map<String, Any?> {
        val bundle = message.bundle
        val map = HashMap<String, Any?>()
        val data = HashMap<String, Any?>()
        val notification = HashMap<String, Any?>()
        for (key in bundle.keySet()) {
            val value = bundle.get(key)
            when {
                key.startsWith("gcm.notification.") -> notification[key.removePrefix("gcm.notification.")] = value
                // Other google. and gcm. keys, and all header keys, are kept out of data.
                key.startsWith("google.") || key.startsWith("gcm.") || key in HEADERS.values -> {}
                else -> data[key] = value
            }
        }
        for ((name, key) in HEADERS) {
            bundle.get(key)?.let { map[name] = it }
        }
        map["data"] = data
        // For example, from=42, gcm.notification.title=Hi and score=5 give senderId and from as
        // 42, data {score=5} and notification {title=Hi}.
        if (notification.isNotEmpty()) map["notification"] = notification
        return map
    }
}
