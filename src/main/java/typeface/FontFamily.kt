/*
 * Reads a font-family XML resource into Font records and picks the best one for a Typeface style.
 * parse skips to the first start tag, then reads each font tag's font, fontWeight and fontStyle
 * attributes, resolving the file path through Resources. match scores every font by weight
 * distance and slant.
 */
package typeface

import android.content.res.Resources
import android.graphics.Typeface
import android.graphics.fonts.FontStyle
import android.util.TypedValue
import android.util.Xml
import org.xmlpull.v1.XmlPullParser

/** A parsed `<font-family>` resource: its `<font>` files. */
class FontFamily(val fonts: List<Font>) {
    /** One `<font>`: the file resource [resId] at [path], its weight and whether it is italic. */
    class Font(val resId: Int, val path: String, val weight: Int, val italic: Boolean)

    /** The font closest to [style] (Typeface BOLD/ITALIC bits); null without fonts. */
    fun match(style: Int): Font? {
        val weight = if (style and Typeface.BOLD != 0) FontStyle.FONT_WEIGHT_BOLD else FontStyle.FONT_WEIGHT_NORMAL
        val italic = style and Typeface.ITALIC != 0
        /**
         * Weight distance counts double and a slant mismatch adds 1, so weight dominates. For BOLD
         * (700), a 400 upright font scores 600 and a 700 italic font scores 1, so the italic wins.
         * On a tie the first font is kept.
         */
        return fonts.minByOrNull { Math.abs(it.weight - weight) * 2 + if (it.italic == italic) 0 else 1 }
    }

    companion object {
        /** Null when the first tag is not `font-family`. */
        fun parse(parser: XmlPullParser, resources: Resources): FontFamily? {
            var event = parser.next()
            while (event != XmlPullParser.START_TAG && event != XmlPullParser.END_DOCUMENT) event = parser.next()
            if (event != XmlPullParser.START_TAG || parser.name != "font-family") return null
            // attrs reads attributes at the parser's current position, so inside the loop it
            // always describes the font tag being visited.
            val attrs = Xml.asAttributeSet(parser)
            val fonts = ArrayList<Font>()
            while (parser.next().also { event = it } != XmlPullParser.END_DOCUMENT) {
                if (event != XmlPullParser.START_TAG || parser.name != "font") continue
                var resId = 0
                var weight = FontStyle.FONT_WEIGHT_NORMAL
                var italic = false
                for (i in 0 until attrs.attributeCount) when (attrs.getAttributeName(i)) {
                    "font" -> resId = attrs.getAttributeResourceValue(i, 0)
                    "fontWeight" -> weight = attrs.getAttributeIntValue(i, FontStyle.FONT_WEIGHT_NORMAL)
                    "fontStyle" -> italic = attrs.getAttributeIntValue(i, FontStyle.FONT_SLANT_UPRIGHT) == FontStyle.FONT_SLANT_ITALIC
                }
                // A font tag without a font resource is skipped. With resolveRefs true, getValue
                // puts the file path in value.string.
                if (resId != 0) {
                    val value = TypedValue()
                    resources.getValue(resId, value, true)
                    fonts.add(Font(resId, value.string.toString(), weight, italic))
                }
            }
            return FontFamily(fonts)
        }
    }
}
