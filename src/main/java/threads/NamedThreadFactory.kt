/*
 * newThread is synchronized, so concurrent calls get distinct numbers, starting from
 * flutter-worker-0.
 */
package threads

import java.util.concurrent.ThreadFactory

/** Names its threads "flutter-worker-<counter>", counting up. */
class NamedThreadFactory : ThreadFactory {
    var counter = 0

    @Synchronized
    override fun newThread(runnable: Runnable): Thread = Thread(runnable, "flutter-worker-" + counter++)
}
