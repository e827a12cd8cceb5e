/*
 * Three callbacks that a tree walk invokes, each given the File it reached.
 */
package files

import java.io.File

/** Called by a walk over a directory tree. */
interface FileTreeVisitor {
    fun preVisitDirectory(file: File)
    fun visitFile(file: File)
    fun postVisitDirectory(file: File)
}
