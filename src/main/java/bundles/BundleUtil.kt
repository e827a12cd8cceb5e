/*
 * Reads notification bundle values leniently by converting whatever type is stored; for example, a
 * vibrateDuration of "250.9" gives 250 ms.
 */
package bundles

import android.os.Bundle

/** Tolerant reads of notification bundle entries; an absent key gives null, false or 0. */
@Suppress("DEPRECATION")
object BundleUtil {
    fun getString(key: String, bundle: Bundle): String? = bundle.get(key)?.toString()

    /**
     * A missing key turns into the string "null", which toBoolean reads as false; only "true", in
     * any letter case, gives true.
     */
    fun getBoolean(key: String, bundle: Bundle): Boolean = bundle.get(key).toString().toBoolean()

    fun has(key: String, bundle: Bundle): Boolean = bundle.containsKey(key)

    /** "vibrateDuration" in ms, given as a number or numeric string. */
    fun getVibrateDuration(bundle: Bundle): Long =
        (bundle.get("vibrateDuration") as? Number)?.toLong()
            ?: getString("vibrateDuration", bundle)?.toDoubleOrNull()?.toLong() ?: 0L
}
