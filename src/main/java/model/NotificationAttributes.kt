/*
 * Copies a notification Bundle when constructed and turns it into JSON on demand, recursing into
 * nested Bundles.
 */
package model

import android.os.Bundle
import bundles.BundleUtil
import org.json.JSONObject

/** A snapshot of a notification's bundle; [toJson] holds every entry (nested bundles as objects). */
class NotificationAttributes(bundle: Bundle) {
    /**
     * The shallow copy keeps this snapshot's top-level entries unaffected by later changes to the
     * caller's bundle.
     */
    private val values = Bundle(bundle)
    val id: String? = BundleUtil.getString("id", bundle)

    fun toJson(): JSONObject = json(values)

    @Suppress("DEPRECATION")
    private fun json(bundle: Bundle): JSONObject {
        val json = JSONObject()
        for (key in bundle.keySet()) {
            val value = bundle.get(key)
            json.put(key, if (value is Bundle) json(value) else JSONObject.wrap(value))
        }
        return json
    }
}
