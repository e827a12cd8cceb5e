package compat

import android.content.Context
import android.graphics.drawable.Drawable

object ResourceCompat {
    @JvmField
    val lock = Any()

    fun getDrawable(context: Context, id: Int): Drawable? = context.getDrawable(id)
}
