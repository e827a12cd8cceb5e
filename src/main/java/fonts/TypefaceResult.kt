package fonts

import android.graphics.Typeface

/** Outcome of a font request: [resultCode] 0 means success and [typeface] is set. */
class TypefaceResult(@JvmField val resultCode: Int, @JvmField val typeface: Typeface?)
