/*
 * Both links start null, and callers must keep each pair of links consistent.
 */
package work

/** A node of a doubly linked list. */
class Node {
    var previous: Node? = null
    var next: Node? = null
}
