// Stand-in for HMS's framework Logger: formats a message and writes it to logcat.
package com.huawei.hms.framework.common

import android.util.Log
import java.util.IllegalFormatException
import java.util.Locale

object Logger {
    /** A format that does not fit [args] (e.g. too few) is logged as is, followed by the args. */
    @JvmStatic fun i(tag: String, format: String, vararg args: Any?) {
        val msg = try {
            String.format(Locale.ROOT, format, *args)
        } catch (e: IllegalFormatException) {
            format + " " + args.contentToString()
        }
        Log.i(tag, msg)
    }
}
