/*
 * An IOException that carries only a message string and has no cause.
 */
package encoding

import java.io.IOException

class EncodingException(message: String) : IOException(message)
