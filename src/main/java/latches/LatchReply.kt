/*
 * Lets a thread block on a CountDownLatch until a method-channel reply arrives, whatever its
 * outcome.
 */
package latches

import channels.MethodResult
import java.util.concurrent.CountDownLatch

/** A Dart call's reply that releases [latch] however Dart answers; kind 1 is the only role. */
class LatchReply(private val latch: CountDownLatch, kind: Int) : MethodResult {
    /**
     * Each outcome counts down once, so a latch with count 1 opens on the first reply.
     */
    override fun success(result: Any?) = latch.countDown()

    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) = latch.countDown()

    override fun notImplemented() = latch.countDown()
}
