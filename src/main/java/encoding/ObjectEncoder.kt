package encoding

/** The encoder of one class of objects, as kept in the encoder maps. */
fun interface ObjectEncoder : Encoder
