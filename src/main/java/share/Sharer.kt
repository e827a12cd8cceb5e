/*
 * Builds an ACTION_SEND or ACTION_SEND_MULTIPLE intent and routes every one through start. start
 * adds the subject, wraps the intent in a chooser whose IntentSender broadcasts to
 * SharePlusPendingIntent, and launches it. From an Activity the chooser is started with
 * ShareResultManager.REQUEST_CODE, so the result can be matched. Any other context needs
 * FLAG_ACTIVITY_NEW_TASK.
 */
package share

import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import dev.fluttercommunity.plus.share.SharePlusPendingIntent
import java.io.File
import results.ShareResultManager

/**
 * Opens the system share sheet from [context] for text or files. From an Activity it is started
 * for a result, and the chosen target is reported to [SharePlusPendingIntent].
 */
class Sharer(private val context: Context) {

    fun share(text: String, subject: String?) {
        start(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text), subject)
    }

    /**
     * A path starting with "content:" is taken as a URI, any other as a file, which goes out as a
     * content:// URI of the app's FileProvider. With no files but some text, the text is shared.
     */
    fun shareFiles(paths: List<*>, mimeTypes: List<*>?, text: String?, subject: String?) {
        // Each path must be a String, or the cast throws. A file path must lie under the
        // FileProvider whose authority is "<package>.fileprovider", or getUriForFile throws.
        val uris = paths.mapTo(ArrayList()) {
            val path = it as String
            if (path.startsWith("content:")) Uri.parse(path)
            else FileProvider.getUriForFile(context, context.packageName + ".fileprovider", File(path))
        }
        // Text alone goes through share, so it is sent as text/plain without a stream or a read
        // grant.
        if (uris.isEmpty() && !text.isNullOrBlank()) return share(text, subject)
        val intent = if (uris.size == 1) {
            Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, uris[0])
        } else {
            Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
        }
        if (text != null) intent.putExtra(Intent.EXTRA_TEXT, text)
        // Grants read access so the chosen app can open the content URIs.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        start(intent.setType(commonType(mimeTypes)), subject)
    }

    /** The one type when all agree, the top-level type with a wildcard when only that agrees, else any. */
    private fun commonType(mimeTypes: List<*>?): String {
        val types = mimeTypes.orEmpty().map { it as String }.distinct()
        if (types.size == 1) return types[0]
        val tops = types.map { it.substringBefore('/') }.distinct()
        return if (tops.size == 1) tops[0] + "/*" else "*/*"
    }

    private fun start(intent: Intent, subject: String?) {
        if (subject != null) intent.putExtra(Intent.EXTRA_SUBJECT, subject)
        // Request code 0 with FLAG_UPDATE_CURRENT makes every share reuse one PendingIntent.
        // FLAG_MUTABLE lets the system add the chosen component to the broadcast.
        val chosen = PendingIntent.getBroadcast(
            context, 0, Intent(context, SharePlusPendingIntent::class.java),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
        )
        val chooser = Intent.createChooser(intent, null, chosen.intentSender)
        if (context is Activity) {
            context.startActivityForResult(chooser, ShareResultManager.REQUEST_CODE)
        } else {
            context.startActivity(chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }
}
