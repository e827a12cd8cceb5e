/*
 * Gathers notification settings in two places: most go straight into a platform
 * Notification.Builder, while flags, ticker and defaults sit on a plain Notification. build
 * applies the channel id, texts, actions and style to the builder, then ORs the collected flags
 * into the built result. Call build last, because style, texts and actions are read only at that
 * point.
 */
package notifications

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build

/**
 * Collects a notification's settings. Flags, ticker and defaults live on [notification]; [build]
 * carries them over onto the Notification built from the rest.
 */
@Suppress("DEPRECATION")
class NotificationBuilder(private val context: Context, var channelId: String) {
    /**
     * Only flags, tickerText and defaults of this object are used.
     */
    val notification = Notification()
    var contentTitle: CharSequence? = null
    var contentText: CharSequence? = null
    var subText: CharSequence? = null
    val actions: MutableList<Notification.Action> = ArrayList()
    /**
     * Uses the deprecated one-argument constructor, so the channel id is applied separately in
     * build.
     */
    private val builder = Notification.Builder(context)
    private var style: NotificationStyle? = null

    fun setVisibility(visibility: Int) { builder.setVisibility(visibility) }
    fun setPriority(priority: Int) { builder.setPriority(priority) }

    fun setFlag(mask: Int, value: Boolean) {
        // Example: flags 0b0110 with mask 0b0010 and value false give 0b0100.
        notification.flags = if (value) notification.flags or mask else notification.flags and mask.inv()
    }

    /**
     * The flag setters change only notification.flags, and build merges those flags afterwards.
     */
    fun setOnlyAlertOnce(value: Boolean) = setFlag(Notification.FLAG_ONLY_ALERT_ONCE, value)
    fun setShowWhen(show: Boolean) { builder.setShowWhen(show) }
    fun setGroup(group: String) { builder.setGroup(group) }
    fun setGroupSummary(value: Boolean) = setFlag(Notification.FLAG_GROUP_SUMMARY, value)
    fun setNumber(number: Int) { builder.setNumber(number) }
    fun setSmallIcon(icon: Int) { builder.setSmallIcon(icon) }
    fun setLargeIcon(icon: Bitmap) { builder.setLargeIcon(icon) }
    fun setStyle(style: NotificationStyle) { this.style = style }
    fun setSound(sound: Uri?) { builder.setSound(sound) }
    fun setOngoing(value: Boolean) = setFlag(Notification.FLAG_ONGOING_EVENT, value)

    /** Nothing is deferred here: [build] applies every setting. */
    fun prepare() {}

    fun setColor(color: Int) { builder.setColor(color) }
    fun setVibrate(pattern: LongArray) { builder.setVibrate(pattern) }
    fun setShortcutId(id: String) { builder.setShortcutId(id) }
    fun setContentIntent(intent: PendingIntent) { builder.setContentIntent(intent) }

    fun build(): Notification {
        // Notification channels exist only from Android O, so older versions skip channelId.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) builder.setChannelId(channelId)
        builder.setContentTitle(contentTitle).setContentText(contentText).setSubText(subText)
            .setTicker(notification.tickerText).setDefaults(notification.defaults)
        actions.forEach { builder.addAction(it) }
        // A null style leaves the default layout in place.
        style?.apply(builder, context)
        val built = builder.build()
        // ORing only adds bits, so setFlag(mask, false) cannot clear a bit the platform builder
        // set on its own.
        built.flags = built.flags or notification.flags
        return built
    }

    /**
     * limitLength example: a 6000-character text becomes its first 5120 characters, while null and
     * shorter texts pass through unchanged.
     */
    companion object {
        /** Caps text at 5120 chars, as the platform does. */
        @JvmStatic
        fun limitLength(text: CharSequence?): CharSequence? =
            if (text != null && text.length > 5120) text.subSequence(0, 5120) else text
    }
}
