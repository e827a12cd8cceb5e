package tabs

import android.net.Uri
import android.os.Bundle
import session.TabCallback

/** A browser's custom-tabs service. */
fun interface TabService {
    /** Hints that [url] may be opened soon, so the browser can warm up; may throw RemoteException. */
    fun mayLaunchUrl(callback: TabCallback, url: Uri, extras: Bundle, otherLikelyBundles: List<*>?): Boolean
}
