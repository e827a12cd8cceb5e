/*
 * Tells whether this app's process is currently running in the foreground.
 */
package apputil

import android.app.ActivityManager
import android.content.Context

object AppState {
    /** True when this app's process runs with foreground importance. */
    fun isInForeground(context: Context): Boolean {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // A null process list counts as background, since null == true is false.
        return manager.runningAppProcesses?.any {
            it.processName == context.packageName &&
                it.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
        } == true
    }
}
