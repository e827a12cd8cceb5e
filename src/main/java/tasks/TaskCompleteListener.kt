/*
 * Gives OnCompleteListener a second name, so both names denote one interface.
 */
package tasks

typealias TaskCompleteListener = OnCompleteListener
