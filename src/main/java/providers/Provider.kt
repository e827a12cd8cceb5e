/*
 * A generic supplier whose single method, get, returns a value of type T.
 */
package providers

interface Provider<T> {
    fun get(): T
}
