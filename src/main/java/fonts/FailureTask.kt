/*
 * The failure counterpart of CallbackTask: a Runnable that passes a reason code to
 * onTypefaceRequestFailed.
 */
package fonts

import bridge.FontCallback

/** Reports the failure [reason] to [callback] when run. */
class FailureTask(private val callback: FontCallback, private val reason: Int) : Runnable {
    override fun run() = callback.onTypefaceRequestFailed(reason)
}
