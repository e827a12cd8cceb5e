/*
 * A suspending source that pushes its values into the given ValueCollector when collected.
 */
package flow

interface DataFlow {
    suspend fun collect(collector: ValueCollector)
}
