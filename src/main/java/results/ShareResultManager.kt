/*
 * Tracks at most one pending share result. A caller that stores callback must also set
 * isCalledBack to false, or onActivityResult will never answer it. When the share sheet returns
 * with REQUEST_CODE, the stored result gets the chosen target and is dropped.
 */
package results

import channels.MethodResult
import dev.fluttercommunity.plus.share.SharePlusPendingIntent
import java.util.concurrent.atomic.AtomicBoolean

/** Holds the result of the share still waiting for an answer, at most one. */
class ShareResultManager {
    /** True when no share result is left unanswered. */
    val isCalledBack = AtomicBoolean(true)
    var callback: MethodResult? = null

    /** When the share sheet closes, the waiting result gets the chosen target ("" when none), once. */
    fun onActivityResult(requestCode: Int) {
        // compareAndSet lets exactly one caller flip the flag back, so a repeated activity result
        // sends nothing.
        if (requestCode == REQUEST_CODE && isCalledBack.compareAndSet(false, true)) {
            callback?.success(SharePlusPendingIntent.a)
            callback = null
        }
    }

    companion object {
        /** The request code the share sheet is started with. */
        const val REQUEST_CODE = 22643
    }
}
