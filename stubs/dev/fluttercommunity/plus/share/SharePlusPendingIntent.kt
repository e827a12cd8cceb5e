// Stand-in for share_plus's SharePlusPendingIntent: holds the last share outcome ("" before one is known).
package dev.fluttercommunity.plus.share

class SharePlusPendingIntent {
    companion object {
        @JvmStatic var a: String = ""
    }
}
