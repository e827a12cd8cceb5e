/*
 * A single-method interface, so a lambda can set a MediaPlayer's data source.
 */
package sources

import android.media.MediaPlayer

/** Something playable that sets itself as the data source of an idle MediaPlayer. */
fun interface AudioSource {
    fun setForMediaPlayer(mediaPlayer: MediaPlayer)
}
