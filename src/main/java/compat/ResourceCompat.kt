/*
 * Loads a drawable resource by id through the given Context.
 */
package compat

import android.content.Context
import android.graphics.drawable.Drawable

object ResourceCompat {
    fun getDrawable(context: Context, id: Int): Drawable? = context.getDrawable(id)
}
