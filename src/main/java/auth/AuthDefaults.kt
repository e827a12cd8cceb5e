/*
 * Holds the single default sign-in options instance; no other instance can be built.
 */
package auth

/** The default sign-in options. */
class AuthDefaults private constructor() {
    companion object {
        @JvmField
        val DEFAULT = AuthDefaults()
    }
}
