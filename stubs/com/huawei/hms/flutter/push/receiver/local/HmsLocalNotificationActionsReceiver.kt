// Stand-in for the HMS Flutter push plugin's action-button receiver: dismisses the notification and opens the app.
package com.huawei.hms.flutter.push.receiver.local

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle

class HmsLocalNotificationActionsReceiver : BroadcastReceiver() {
    @Suppress("DEPRECATION")
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action?.startsWith(context.packageName + ".ACTION_") != true) return
        val bundle = intent.getBundleExtra("notification") ?: return
        val id = bundle.getString("id")?.toIntOrNull() ?: return
        if (bundle.getBoolean("autoCancel", true)) {
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            manager.cancel(bundle.getString("tag"), id)
        }
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName) ?: return
        context.startActivity(launch.putExtra("notification", Bundle(bundle)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
