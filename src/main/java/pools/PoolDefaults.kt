/*
 * Only one shared instance exists, because the constructor is private.
 */
package pools

/** The default pool parameters. */
class PoolDefaults private constructor() {
    companion object {
        @JvmField
        val DEFAULT = PoolDefaults()
    }
}
