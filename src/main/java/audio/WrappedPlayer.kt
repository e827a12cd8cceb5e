/*
 * State of one audio player: its settings and the flags its MediaPlayer listeners write. Because
 * the fields are @Volatile, each write is visible to reads on other threads.
 */
package audio

import playback.AudioContextSettings

/** The settings of one audio player and what its MediaPlayer's listeners last reported. */
class WrappedPlayer(
    val ref: PlayerOwner,
    var audioContext: AudioContextSettings = AudioContextSettings(),
    var playbackRate: Float = 1f,
) {
    /** True once the source is prepared; an error clears it. */
    @Volatile var prepared = false
    @Volatile var completed = false
    @Volatile var seekCompleted = false
    /** The last error as (what, extra). */
    @Volatile var error: Pair<Int, Int>? = null
    @Volatile var bufferedPercent = 0
}
