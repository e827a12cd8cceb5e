/*
 * A big-text expanded layout holding the long text, the shared title and the summary when enabled;
 * the constructor's flags argument is discarded.
 */
package notifications

import android.app.Notification
import android.content.Context

class TextStyle(@Suppress("UNUSED_PARAMETER") flags: Int) : NotificationStyle() {
    var text: CharSequence? = null

    override fun apply(builder: Notification.Builder, context: Context) {
        val style = Notification.BigTextStyle().bigText(text).setBigContentTitle(title)
        if (summaryEnabled) style.setSummaryText(summary)
        builder.setStyle(style)
    }
}
