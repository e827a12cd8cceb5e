package fontres

object FontResources {
    /** Guards the TypedValue shared by font lookups. */
    @JvmField
    val lock = Any()
}
