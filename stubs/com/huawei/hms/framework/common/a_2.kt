// Stand-in for the HMS SDK's obfuscated NotificationChannel helpers: create a channel, turn on lights and vibration.
package com.huawei.hms.framework.common

import android.app.NotificationChannel

@Suppress("ClassName")
object a_2 {
    fun b(importance: Int, id: String, name: String) = NotificationChannel(id, name, importance)
    fun o(channel: NotificationChannel) = channel.enableLights(true)
    fun A(channel: NotificationChannel) = channel.enableVibration(true)
}
