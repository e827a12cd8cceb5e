package results

import channels.MethodResult
import java.util.concurrent.atomic.AtomicBoolean

/** Holds the result of the share still waiting for an answer, at most one. */
class ShareResultManager {
    /** True when no share result is left unanswered. */
    val isCalledBack = AtomicBoolean(true)
    var callback: MethodResult? = null
}
