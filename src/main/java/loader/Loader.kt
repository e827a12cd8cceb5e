/*
 * Runs the one-time loading on an executor and makes every caller wait for the same Future.
 */
package loader

import io.flutter.embedding.engine.FlutterJNI
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Future

/** Loads the Flutter runtime once, on [executor]; [jni] is the engine the background isolate runs on. */
class Loader(@JvmField val jni: FlutterJNI, private val executor: ExecutorService) {
    /**
     * Null until the first ensureInitialized call; after that it is reused, so the task is
     * submitted only once.
     */
    private var initialization: Future<String>? = null

    /** Starts the loading on first use and waits for it; gives the app bundle path. */
    @Synchronized
    fun ensureInitialized(): String {
        val future = initialization ?: executor.submit(Callable { "flutter_assets" })
        initialization = future
        // Blocks the calling thread while holding the monitor, so a second caller waits for the
        // first to finish.
        return future.get()
    }
}
