/*
 * Passes MediaPlayer errors into the wrapped player's state, which then reads as not prepared.
 */
package audio

import android.media.MediaPlayer

/** Records the error; returns false (unhandled), so the MediaPlayer then reports completion. */
class ErrorListener(private val player: WrappedPlayer) : MediaPlayer.OnErrorListener {
    override fun onError(mp: MediaPlayer, what: Int, extra: Int): Boolean {
        player.prepared = false
        player.error = what to extra
        return false
    }
}
