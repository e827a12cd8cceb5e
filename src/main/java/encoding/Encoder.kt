/*
 * A single-method encoder that writes a value into an encoder context.
 */
package encoding

import encoders.EncoderContext
import java.io.IOException

/** Writes a value's fields into the context. */
fun interface Encoder {
    @Throws(IOException::class)
    fun encode(value: Any, context: EncoderContext)
}
