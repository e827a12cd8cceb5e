/*
 * The base for expanded layouts; subclasses copy the shared title, and the summary when enabled,
 * onto a platform style in apply.
 */
package notifications

import android.app.Notification
import android.content.Context

/** An expanded layout; [title] and [summary] (when [summaryEnabled]) go to the expanded view. */
abstract class NotificationStyle {
    var title: CharSequence? = null
    var summary: CharSequence? = null
    var summaryEnabled = false

    abstract fun apply(builder: Notification.Builder, context: Context)
}
