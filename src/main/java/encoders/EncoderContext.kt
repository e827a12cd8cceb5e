package encoders

import encoding.ObjectEncoder
import java.io.OutputStream

/** What an encoder writes a value into: [stream], encodeMessage's output. */
class EncoderContext(
    @JvmField val stream: OutputStream,
    objectEncoders: Map<*, *>,
    valueEncoders: Map<*, *>,
    fallback: ObjectEncoder
)
