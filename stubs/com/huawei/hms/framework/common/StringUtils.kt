// Stand-in for HMS's framework StringUtils: masks text before it is logged.
package com.huawei.hms.framework.common

object StringUtils {
    /** Every second character becomes '*'. */
    @JvmStatic fun anonymizeMessage(message: String?): String? =
        message?.mapIndexed { i, c -> if (i % 2 == 1) '*' else c }?.joinToString("")
}
