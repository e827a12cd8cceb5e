/*
 * Names input.KeyEventHost as KeyboardHost within the keyboard package, with no additions.
 */
package keyboard

typealias KeyboardHost = input.KeyEventHost
