/*
 * Builds a notification action with no icon from a label and a PendingIntent; each build call
 * creates a new Action.
 */
package notifications

import android.app.Notification
import android.app.PendingIntent
import android.graphics.drawable.Icon

/** A button labelled [title] that fires [intent]. */
class ActionBuilder(private val title: String, private val intent: PendingIntent) {
    fun build(): Notification.Action = Notification.Action.Builder(null as Icon?, title, intent).build()
}
