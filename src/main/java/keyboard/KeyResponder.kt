/*
 * Makes input.KeyResponder available in the keyboard package as KeyResponder, unchanged.
 */
package keyboard

typealias KeyResponder = input.KeyResponder
