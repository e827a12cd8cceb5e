/*
 * Provides the JSON method codec as one shared INSTANCE built over JsonCodec's instance.
 */
package channels

/** The method codec over [JsonCodec]: calls are {"method", "args"} objects, envelopes JSON arrays. */
class JsonCallCodec : StandardCallCodec(JsonCodec.INSTANCE) {
    companion object {
        @JvmField
        val INSTANCE = JsonCallCodec()
    }
}
