// Stand-in for flutter_local_notifications' obfuscated channel helper: makes a channel silent.
package com.dexterous.flutterlocalnotifications

import android.app.NotificationChannel

@Suppress("ClassName")
object a_2 {
    fun n(channel: NotificationChannel) = channel.setSound(null, null)
}
