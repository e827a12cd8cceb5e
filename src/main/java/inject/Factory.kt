/*
 * Supplies an instance on each get call; the result is never null.
 */
package inject

interface Factory {
    fun get(): Any
}
