/*
 * Records on the wrapped player that its last seek has finished.
 */
package audio

import android.media.MediaPlayer

class SeekCompleteListener(private val player: WrappedPlayer) : MediaPlayer.OnSeekCompleteListener {
    override fun onSeekComplete(mp: MediaPlayer) { player.seekCompleted = true }
}
