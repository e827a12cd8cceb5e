/*
 * Marks the wrapped player completed when its MediaPlayer finishes playback.
 */
package audio

import android.media.MediaPlayer

class CompletionListener(private val player: WrappedPlayer) : MediaPlayer.OnCompletionListener {
    override fun onCompletion(mp: MediaPlayer) { player.completed = true }
}
