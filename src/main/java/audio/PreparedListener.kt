/*
 * Marks the wrapped player prepared and not completed once its source is ready.
 */
package audio

import android.media.MediaPlayer

class PreparedListener(private val player: WrappedPlayer) : MediaPlayer.OnPreparedListener {
    override fun onPrepared(mp: MediaPlayer) {
        player.completed = false
        player.prepared = true
    }
}
