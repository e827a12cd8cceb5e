/*
 * A Handler that runs result callbacks on a chosen looper, which is the main looper unless another
 * is given.
 */
package handlers

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Pair
import com.huawei.hms.support.api.client.ResultCallback

/** Delivers a posted `Pair(callback, result)` (what = 1) to the callback on this handler's looper. */
class CallbackHandler(looper: Looper = Looper.getMainLooper()) : Handler(looper) {
    override fun handleMessage(msg: Message) {
        // Messages with any other what value are ignored.
        if (msg.what == 1) {
            // Unchecked cast: the sender must put an android.util.Pair of callback and result in
            // obj, or a ClassCastException follows here.
            @Suppress("UNCHECKED_CAST")
            val pair = msg.obj as Pair<ResultCallback<Any?>, Any?>
            pair.first.onResult(pair.second)
        }
    }
}
