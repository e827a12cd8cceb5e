// Stand-in for share_plus's SharePlusPendingIntent: the receiver the share sheet tells which target was chosen; keeps it in a ("" before one is known).
package dev.fluttercommunity.plus.share

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent

class SharePlusPendingIntent : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        a = intent.getParcelableExtra<ComponentName>(Intent.EXTRA_CHOSEN_COMPONENT)?.flattenToString() ?: ""
    }

    companion object {
        @JvmStatic var a: String = ""
    }
}
