/*
 * Lists the controls of one platform audio player: source and preparation, transport (start,
 * pause, stop, seek, rate, looping), volume, audio context, duration, position and live-stream
 * queries, and teardown through reset or release.
 */
package audio

import playback.AudioContextSettings
import sources.AudioSource

/** The operations of one platform audio player. */
interface PlayerWrapper {
    fun pause()
    fun stop()
    fun setLooping(looping: Boolean)
    fun getDuration(): Int?
    fun prepare()
    fun setSource(source: AudioSource)
    fun isLiveStream(): Boolean
    fun setRate(speed: Float)
    fun seekTo(msec: Int)
    fun release()
    fun reset()
    fun start()
    fun updateContext(audioPlayerContext: AudioContextSettings)
    fun setVolume(left: Float, right: Float)
    fun getCurrentPosition(): Int?
}
