/*
 * Gives Task a second name, so both names denote one class.
 */
package tasks

typealias PendingTask = Task
