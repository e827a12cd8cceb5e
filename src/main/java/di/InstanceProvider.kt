/*
 * Provider that returns the same stored instance on every get.
 */
package di

import providers.Provider

/** Always gives the instance it was built with. */
class InstanceProvider<T>(private val instance: T) : Provider<T> {
    override fun get(): T = instance
}
