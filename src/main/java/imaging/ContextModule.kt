/*
 * A mutable Module holding a context, its owning chain and a flags copy; the lateinit fields throw
 * if read before they are set.
 */
package imaging

import android.content.Context
import fonts.ResourceChain
import modules.Module

/** Chain module carrying the context, the decoder it belongs to and the decoder's flags. */
class ContextModule : Module {
    lateinit var context: Context
    lateinit var chain: ResourceChain
    var flags = 0
}
