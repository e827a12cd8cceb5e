/*
 * Bounded pool that reuses UpdateOp objects, handing them out last in, first out.
 */
package collections

import recycler.UpdateOp

/** Keeps up to [maxSize] released ops for reuse. */
class Pool(private val maxSize: Int) {
    private val items = ArrayList<UpdateOp>()

    /** A pooled op, or null when the pool is empty. */
    fun acquire(): UpdateOp? = items.removeLastOrNull()

    /** False when the pool is full; an op already in the pool is an error. */
    fun release(item: UpdateOp): Boolean {
        // Checks the whole pool by identity, so each release costs a full scan.
        check(items.none { it === item }) { "Already in the pool!" }
        if (items.size >= maxSize) return false
        items.add(item)
        return true
    }
}
