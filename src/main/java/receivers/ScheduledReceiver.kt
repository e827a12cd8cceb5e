/*
 * Receives the alarm broadcast and passes the intent's extras to PushPlugin.sendNotification. An
 * intent without extras leaves onReceive early through the elvis return.
 */
package receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import push.flutter.PushPlugin

/** The alarm of a scheduled notification fired: show it from the stored extras. */
class ScheduledReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        PushPlugin(context).sendNotification(intent.extras ?: return, null, null, null)
    }
}
