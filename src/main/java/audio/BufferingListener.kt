/*
 * Stores the MediaPlayer's latest buffering percentage in the wrapped player's state.
 */
package audio

import android.media.MediaPlayer

class BufferingListener(private val player: WrappedPlayer) : MediaPlayer.OnBufferingUpdateListener {
    override fun onBufferingUpdate(mp: MediaPlayer, percent: Int) { player.bufferedPercent = percent }
}
