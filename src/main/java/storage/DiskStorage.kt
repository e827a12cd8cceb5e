/*
 * Recognises content files by name alone. getFileInfo splits the name at its last dot and accepts
 * it only if the suffix is ".cnt" and the stem before it is not empty.
 */
package storage

import java.io.File

/** A disk cache whose content files are named "<resource id>.cnt". */
open class DiskStorage {
    /** What a file's name says: its [type] (extension) and the [resourceId] it holds. */
    class FileInfo(val type: String, val resourceId: String)

    companion object {
        /** The info of a content file, or null for a file that is not one. */
        @Suppress("UNUSED_PARAMETER")
        fun getFileInfo(file: File, storage: DiskStorage): FileInfo? {
            val name = file.name
            val pos = name.lastIndexOf('.')
            // For example, "abc.cnt" gives pos 3 and the id "abc". ".cnt" has pos 0 and "abc.tmp"
            // the wrong suffix, so both return null.
            if (pos <= 0 || name.substring(pos) != ".cnt") return null
            return FileInfo(".cnt", name.substring(0, pos))
        }
    }
}
