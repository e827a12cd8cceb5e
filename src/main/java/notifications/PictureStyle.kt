/*
 * A big-picture expanded layout built from an IconCompat picture.
 */
package notifications

import android.app.Notification
import android.content.Context
import android.os.Build
import androidx.core.graphics.drawable.IconCompat

class PictureStyle : NotificationStyle() {
    var picture: IconCompat? = null

    override fun apply(builder: Notification.Builder, context: Context) {
        val style = Notification.BigPictureStyle().setBigContentTitle(title)
        if (summaryEnabled) style.setSummaryText(summary)
        // From Android S the picture goes in as an Icon; older versions take the Bitmap instead. A
        // null picture leaves the style without one.
        picture?.let { if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) style.bigPicture(it.toIcon(context)) else style.bigPicture(it.bitmap) }
        builder.setStyle(style)
    }
}
