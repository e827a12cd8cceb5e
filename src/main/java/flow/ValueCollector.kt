package flow

interface ValueCollector {
    suspend fun emit(value: Any?)
}
