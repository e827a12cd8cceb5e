package helpers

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
    private val priorities = mapOf("max" to 2, "high" to 1, "default" to 0, "low" to -1, "min" to -2)
    private val importances = mapOf(
        "max" to 5, "high" to 4, "default" to 3, "low" to 2, "min" to 1, "none" to 0, "unspecified" to -1000
    )
    private val visibilities = mapOf("public" to 1, "private" to 0, "secret" to -1)

    fun parseFontFamily(parser: XmlResourceParser, resources: Resources): FontFamily? =
        FontFamily.parse(parser, resources)

    /** "title", else the app label. */
    fun title(bundle: Bundle, context: Context): String? = BundleUtil.getString("title", bundle)
        ?: context.packageManager.getApplicationLabel(context.applicationInfo).toString()

    fun message(bundle: Bundle, @Suppress("UNUSED_PARAMETER") context: Context): String? =
        BundleUtil.getString("message", bundle)

    /** Default high. */
    fun priority(bundle: Bundle): Int = pick(bundle, "priority", priorities, 1)

    /** Default high (4). */
    fun importance(bundle: Bundle): Int = pick(bundle, "importance", importances, 4)

    /** Default private. */
    fun visibility(bundle: Bundle): Int = pick(bundle, "visibility", visibilities, 0)

    /** The "smallIcon" drawable or mipmap, else the app icon. */
    fun smallIcon(bundle: Bundle, context: Context): Int =
        resource(context, BundleUtil.getString("smallIcon", bundle)).takeIf { it != 0 }
            ?: context.applicationInfo.icon

    /** The given bitmap, else the "largeIcon" drawable or mipmap, else null. */
    fun largeIcon(bundle: Bundle, context: Context, largeIcon: Bitmap?): Bitmap? {
        if (largeIcon != null) return largeIcon
        val id = resource(context, BundleUtil.getString("largeIcon", bundle))
        return if (id == 0) null else BitmapFactory.decodeResource(context.resources, id)
    }

    private fun pick(bundle: Bundle, key: String, values: Map<String, Int>, default: Int): Int =
        values[BundleUtil.getString(key, bundle)?.lowercase(Locale.ENGLISH)] ?: default

    private fun resource(context: Context, name: String?): Int {
        if (name.isNullOrEmpty()) return 0
        val resources = context.resources
        return resources.getIdentifier(name, "drawable", context.packageName).takeIf { it != 0 }
            ?: resources.getIdentifier(name, "mipmap", context.packageName)
    }
}
