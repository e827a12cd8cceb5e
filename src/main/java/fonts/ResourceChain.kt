/*
 * Holds a decoder's flags, a fixed module list and a growable list of search paths.
 */
package fonts

import modules.Module

/**
 * A resource decoder: the APK [paths] it searches and the ordered [modules] it runs. The
 * Boolean of the (flags, Boolean) form is accepted and has no effect here.
 */
class ResourceChain private constructor(@JvmField var flags: Int, val modules: List<Module>) {
    /**
     * Starts empty; addPath appends in call order and keeps duplicates.
     */
    val paths = ArrayList<String>()

    /**
     * A chain built this way always has an empty module list.
     */
    constructor(flags: Int, option: Boolean) : this(flags, emptyList())

    /**
     * In this form the flags start at 0 and the vararg array is copied into a list.
     */
    constructor(vararg modules: Module) : this(0, modules.toList())

    fun addPath(path: String) {
        paths.add(path)
    }
}
