/*
 * The listener that Task calls with itself once it is complete.
 */
package tasks

fun interface OnCompleteListener {
    fun onComplete(task: Task)
}
