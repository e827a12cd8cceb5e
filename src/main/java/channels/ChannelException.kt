package channels

/** An error envelope from the other side. */
class ChannelException(@JvmField val code: String, message: String?, @JvmField val details: Any?) : RuntimeException(message)
