/*
 * The contract for one stage of key handling; the answer may arrive later, through the callback.
 */
package input

import android.view.KeyEvent
import support.KeyHandledCallback

/** Answers each key event exactly once through the callback: handled or not. */
interface KeyResponder {
    fun handleEvent(event: KeyEvent, onKeyEventHandledCallback: KeyHandledCallback)
}
