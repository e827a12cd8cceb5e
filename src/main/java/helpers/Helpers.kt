/*
 * Turns a local-notification Bundle into the values a notification builder needs. Each getter
 * reads one key through BundleUtil and falls back to an app-derived or fixed default when the key
 * is missing or unknown. Named settings such as priority go through pick, which looks them up in
 * one of three name tables after lowercasing. Icon names go through resource, which resolves them
 * to resource ids. The object keeps no state beyond its constant tables.
 */
package helpers

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.res.Resources
import android.content.res.XmlResourceParser
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import bundles.BundleUtil
import typeface.FontFamily
import java.util.Locale

/** Reads notification settings from a local-notification bundle, with the HMS push defaults. */
object Helpers {
    /**
     * The keys are lowercase and pick lowercases the bundle value first, so both "HIGH" and "high"
     * map to PRIORITY_HIGH.
     */
    private val priorities = mapOf(
        "max" to Notification.PRIORITY_MAX, "high" to Notification.PRIORITY_HIGH, "default" to Notification.PRIORITY_DEFAULT,
        "low" to Notification.PRIORITY_LOW, "min" to Notification.PRIORITY_MIN
    )
    /**
     * Importance also accepts "none" and "unspecified", which the priority table does not have.
     */
    private val importances = mapOf(
        "max" to NotificationManager.IMPORTANCE_MAX, "high" to NotificationManager.IMPORTANCE_HIGH,
        "default" to NotificationManager.IMPORTANCE_DEFAULT, "low" to NotificationManager.IMPORTANCE_LOW,
        "min" to NotificationManager.IMPORTANCE_MIN, "none" to NotificationManager.IMPORTANCE_NONE,
        "unspecified" to NotificationManager.IMPORTANCE_UNSPECIFIED
    )
    private val visibilities = mapOf(
        "public" to Notification.VISIBILITY_PUBLIC, "private" to Notification.VISIBILITY_PRIVATE,
        "secret" to Notification.VISIBILITY_SECRET
    )

    /**
     * Passes XML font-family parsing straight to FontFamily.parse.
     */
    fun parseFontFamily(parser: XmlResourceParser, resources: Resources): FontFamily? =
        FontFamily.parse(parser, resources)

    /** "title", else the app label. */
    fun title(bundle: Bundle, context: Context): String? = BundleUtil.getString("title", bundle)
        ?: context.packageManager.getApplicationLabel(context.applicationInfo).toString()

    /**
     * The context is not used, and a missing "message" gives null with no fallback.
     */
    fun message(bundle: Bundle, @Suppress("UNUSED_PARAMETER") context: Context): String? =
        BundleUtil.getString("message", bundle)

    /** Default high. */
    fun priority(bundle: Bundle): Int = pick(bundle, "priority", priorities, Notification.PRIORITY_HIGH)

    /** Default high. */
    fun importance(bundle: Bundle): Int = pick(bundle, "importance", importances, NotificationManager.IMPORTANCE_HIGH)

    /** Default private. */
    fun visibility(bundle: Bundle): Int = pick(bundle, "visibility", visibilities, Notification.VISIBILITY_PRIVATE)

    /** The "smallIcon" drawable or mipmap, else the app icon. */
    fun smallIcon(bundle: Bundle, context: Context): Int =
        resource(context, BundleUtil.getString("smallIcon", bundle)).takeIf { it != 0 }
            ?: context.applicationInfo.icon

    /** The given bitmap, else the "largeIcon" drawable or mipmap, else null. */
    fun largeIcon(bundle: Bundle, context: Context, largeIcon: Bitmap?): Bitmap? {
        // A bitmap supplied by the caller takes precedence over any bundle entry.
        if (largeIcon != null) return largeIcon
        val id = resource(context, BundleUtil.getString("largeIcon", bundle))
        // Id 0 means neither a drawable nor a mipmap was found, so no decoding is attempted.
        return if (id == 0) null else BitmapFactory.decodeResource(context.resources, id)
    }

    /**
     * Locale.ENGLISH makes lowercasing independent of locale, so under a Turkish default locale
     * "MIN" still becomes "min" and not a dotless form. An unknown name such as "urgent", or a
     * missing key, yields the default.
     */
    private fun pick(bundle: Bundle, key: String, values: Map<String, Int>, default: Int): Int =
        values[BundleUtil.getString(key, bundle)?.lowercase(Locale.ENGLISH)] ?: default

    private fun resource(context: Context, name: String?): Int {
        // A null or empty name gives 0 without any lookup.
        if (name.isNullOrEmpty()) return 0
        val resources = context.resources
        // getIdentifier returns 0 when a name is absent, so a drawable with a given name takes
        // precedence over a mipmap with the same name.
        return resources.getIdentifier(name, "drawable", context.packageName).takeIf { it != 0 }
            ?: resources.getIdentifier(name, "mipmap", context.packageName)
    }
}
