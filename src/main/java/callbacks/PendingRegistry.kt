/*
 * Shared map of completion sources that are waiting for replies, keyed by request id.
 */
package callbacks

import tasks.CompletionSource

/** The requests still waiting for a reply, by request id; callers lock [pending] itself. */
class PendingRegistry {
    val pending: MutableMap<String, CompletionSource> = HashMap()
}
